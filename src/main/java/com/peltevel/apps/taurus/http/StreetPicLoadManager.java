/*
 * Loads a street picture as an ATTIRE_IMAGE, so it gets the fqimage prefix and a screen-resolution
 * size. The bytes are decoded off the UI thread and sent to ctrlHandler as a Message whose what is
 * DISTINCT or FUZZY and whose obj is a StreetPicHolder. Clear pictures keep their raw bytes in the
 * holder, while fuzzy ones keep only the bitmap. One shared instance is reached through
 * getInstance.
 */
package com.peltevel.apps.taurus.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.BaseFragment;

import java.io.ByteArrayInputStream;

public class StreetPicLoadManager {
    /**
     * Used as Message.what so the receiver can tell the two picture kinds apart.
     */
    public static final int DISTINCT = 1;
    public static final int FUZZY = 2;
    private static StreetPicLoadManager mInstance;
    private static final byte[] MANAGER_LOCK = new byte[1];

    private StreetPicLoadManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static StreetPicLoadManager getInstance() {
        if (mInstance == null) {
            synchronized (MANAGER_LOCK) {
                if (mInstance == null) {
                    mInstance = new StreetPicLoadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 清晰街拍图 maps to DISTINCT; any other value, including null, maps to FUZZY.
     */
    public static enum StreetPicType {
        清晰街拍图,
        模糊街拍图
    }

    private class StreetPicControlTask extends AsyncTask<Void, Integer, Bitmap> {

        private BaseFragment bf;
        private byte[] bytes;
        private Handler ctrlHandler;
        private StreetPicType streetPicType;

        StreetPicControlTask(BaseFragment bf, byte[] bytes,
                             Handler ctrlHandler, StreetPicType streetPicType) {
            this.bf = bf;
            this.bytes = bytes;
            this.ctrlHandler = ctrlHandler;
            this.streetPicType = streetPicType;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Decodes only with bytes, a handler and a live view; bf is read here, so it must be
            // non-null.
            return (bytes != null && ctrlHandler != null && !bf.ismDestroyViewFlag()) ?
                    BitmapFactory.decodeStream(new ByteArrayInputStream(bytes)) : null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed or skipped decode sends nothing. A bitmap decoded for a view that has since
            // been destroyed is recycled instead of sent.
            if (result != null) {
                if (bf.ismDestroyViewFlag()) {
                    result.recycle();
                } else {
                    int tag = (StreetPicType.清晰街拍图 == streetPicType) ? DISTINCT : FUZZY;
                    final Message message = new Message();
                    // what tells a clear street picture from a fuzzy one
                    message.what = (tag == DISTINCT) ? DISTINCT : FUZZY;
                    // Only a clear picture keeps its bytes alongside the bitmap; a fuzzy one
                    // carries null bytes.
                    message.obj = new StreetPicHolder(
                            (tag == DISTINCT) ? this.bytes : null, result);
                    ctrlHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Inner, not static, so each holder keeps a reference to the manager.
     */
    public class StreetPicHolder {
        private byte[] streetBytes;
        private Bitmap streetBmp;

        public StreetPicHolder(byte[] streetBytes, Bitmap streetBmp) {
            this.streetBytes = streetBytes;
            this.streetBmp = streetBmp;
        }

        public Bitmap getStreetBmp() {
            return streetBmp;
        }

        public byte[] getStreetBytes() {
            return streetBytes;
        }
    }

    /**
     * The path is passed on without sizes; the ATTIRE_IMAGE kind adds the screen resolution.
     */
    public void loadStreetPic(final BaseFragment bf,
                              String path, final Handler ctrlHandler,
                              final StreetPicType streetPicType) {
        new ImageDownloader(ImageDownloader.ATTIRE_IMAGE, path).download(bf,
                new ImageDownloader.ImageResultHandler() {

                    // Null bytes start no decode task, so ctrlHandler gets no message.
                    @Override
                    public void onResultHandle(byte[] bytes) {
                        if (bytes != null) {
                            new StreetPicControlTask(bf, bytes, ctrlHandler, streetPicType).execute();
                        }
                    }
                });
    }
}
