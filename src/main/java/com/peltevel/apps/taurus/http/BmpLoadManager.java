/*
 * Decodes downloaded image bytes into Bitmaps off the UI thread and posts them to a caller's
 * Handler. loadBmp starts an ImageDownloader; when its bytes arrive, a BmpCtrlTask decodes them
 * and sends a Message with msgWhat and the bitmap as obj. If the fragment's view was destroyed or
 * no handler was given, the bitmap is recycled instead of sent. One shared instance is reached
 * through getInstance.
 */
package com.peltevel.apps.taurus.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.BaseFragment;

import java.io.ByteArrayInputStream;

public class BmpLoadManager {

    private static BmpLoadManager mInstance;
    private static final byte[] MANAGER_LOCK = new byte[1];

    private BmpLoadManager() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static BmpLoadManager getInstance() {
        if (mInstance == null) {
            synchronized (MANAGER_LOCK) {
                if (mInstance == null) {
                    mInstance = new BmpLoadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Carries one downloaded image from bytes to a Handler message; one task is created per image.
     */
    private class BmpCtrlTask extends AsyncTask<Object, Integer, Bitmap> {

        private byte[] bytes;
        private Handler handler;
        private BaseFragment bf;
        private int msgWhat;

        BmpCtrlTask(BaseFragment bf, byte[] bytes, Handler handler, int msgWhat) {
            this.bf = bf;
            this.bytes = bytes;
            this.handler = handler;
            this.msgWhat = msgWhat;
        }

        private void recycleBmp(Bitmap bmp) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Decodes only when there are bytes, a handler and a live view, and otherwise yields
            // null; bf is read here, so it must be non-null.
            return (bytes != null && handler != null && !bf.ismDestroyViewFlag()) ?
                    BitmapFactory.decodeStream(new ByteArrayInputStream(bytes)) : null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A bitmap nobody will receive is recycled to free its memory. A failed decode with a
            // live view still sends a message whose obj is null.
            if (handler != null) {
                if (bf.ismDestroyViewFlag()) {
                    recycleBmp(result);
                } else {
                    final Message message = Message.obtain(handler, msgWhat, result);
                    handler.sendMessage(message);
                }
            } else {
                recycleBmp(result);
            }
        }
    }

    /**
     * w and h only shape the URL for FQ_IMAGE; ATTIRE_IMAGE sizes by screen resolution, and the
     * item kinds ignore both.
     */
    public void loadBmp(final BaseFragment bf, final int kind, String path, int w, int h,
            final Handler handler, final int msgWhat) {
        new ImageDownloader(kind, path, w, h).download(bf,
                new ImageDownloader.ImageResultHandler() {

                    // Runs on the UI thread after the download; decoding is moved to a new task
                    // started with execute(), not onto the download's executor.
                    @Override
                    public void onResultHandle(byte[] bytes) {
                        /**
                         * 这一步全放入异步操作中来
                         */
                        new BmpCtrlTask(bf, bytes, handler, msgWhat).execute();
                    }
                });
    }
}
