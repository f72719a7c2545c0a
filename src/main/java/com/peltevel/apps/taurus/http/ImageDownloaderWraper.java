/*
 * Downloads an image by id and URL and can deliver it in three forms: the raw bytes to one
 * callback, a decoded Bitmap to a second callback, and the bitmap set on an ImageView, after which
 * a progress bar is hidden. downloadImage builds an ImageDownloader and hands it an
 * ImgResultHandler. That handler passes the bytes on at once, then decodes them in an AsyncTask
 * and updates the callbacks and views in onPostExecute on the UI thread. Any of the four targets
 * may be null and is then skipped.
 */
package com.peltevel.apps.taurus.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltevel.apps.BaseFragment;

import java.io.ByteArrayInputStream;

public class ImageDownloaderWraper {

    public static void downloadImage(BaseFragment f, int id, String head_url, BitmapBytesWraper bytesWraper,
            BitmapWraper bitmapWraper, ImageView view, ProgressBar progressBar) {

        ImageDownloader helper = new ImageDownloader(id, head_url);
        helper.download(f, new ImgResultHandler(bytesWraper, bitmapWraper, view, progressBar));
    }

    public static interface BitmapBytesWraper {
        public void obtain(byte[] data);
    }

    public static interface BitmapWraper {
        public void obtain(Bitmap bitmap);
    }

    private static class ImgResultHandler implements ImageDownloader.ImageResultHandler {

        private BitmapBytesWraper    bytesWraper;

        private BitmapWraper bitmapWraper;

        private ImageView            imageView;

        private ProgressBar          loadingbar;

        public ImgResultHandler(BitmapBytesWraper bytesWraper, BitmapWraper bitmapWraper, ImageView imageView,
                ProgressBar loadingbar) {
            this.bytesWraper = bytesWraper;
            this.bitmapWraper = bitmapWraper;
            this.imageView = imageView;
            this.loadingbar = loadingbar;
        }

        @Override
        public void onResultHandle(byte[] result) {

            // A null result triggers no callback, so the views and the progress bar are left as
            // they are.
            if (result != null) {
                if (this.bytesWraper != null) {
                    // The byte callback runs before decoding starts, on the thread that invoked
                    // onResultHandle.
                    this.bytesWraper.obtain(result);
                }

                new AsyncTask<Object, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Object... params) {
                        byte[] bytes = (byte[]) params[0];
                        // decodeStream returns null for bytes it cannot decode, and that null is
                        // still passed to the bitmap callback and to the ImageView.
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                    }

                    @Override
                    protected void onPostExecute(Bitmap bm) {
                        if (bitmapWraper != null) {
                            bitmapWraper.obtain(bm);
                        }

                        if (imageView != null) {
                            imageView.setImageBitmap(bm);
                        }

                        if (loadingbar != null) {
                            loadingbar.setVisibility(View.GONE);
                        }
                    }
                    
                }.execute(result);
            }
        }
    }

}
