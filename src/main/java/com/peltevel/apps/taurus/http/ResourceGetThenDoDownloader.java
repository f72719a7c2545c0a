/*
 * Runs a cache-or-download flow that subclasses shape by naming the cache file, the HTTP fetch and
 * the cache read. download() checks for an SD card, skips any url already in DOWNLOADING_SET, and
 * starts a DownloadTask. The task reads the cache file if present, otherwise fetches over HTTP,
 * and on the UI thread passes the result to one ResultHandler overload by its type. Audio
 * responses stream straight to the cache file; image responses are buffered and written by
 * WRITE_FILE_EXECUTOR. Every path ends by removing the url from DOWNLOADING_SET.
 */
package com.peltevel.apps.taurus.http;

import android.os.AsyncTask;
import android.widget.Toast;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.DefaultResponseHandler;
import com.peltevel.apps.taurus.MyApplication;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.SystemUtil;
import com.peltevel.apps.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public abstract class ResourceGetThenDoDownloader {

    /**
     * Creates threads as needed, so an image response returns its bytes without waiting for the
     * disk write.
     */
    private static final Executor WRITE_FILE_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Holds URLs with a download in flight. A URL is added when its task starts and removed when
     * the cache is used or written, or when the download fails.
     */
    private static final Set<String> DOWNLOADING_SET = Collections
            .synchronizedSet(new HashSet<String>());

    /**
     * Set once by the constructor; also the key in DOWNLOADING_SET and in log lines.
     */
    protected String url;

    public ResourceGetThenDoDownloader(String url) {
        this.url = url;
    }

    protected abstract File getCachedFile();

    /**
     * Receives the cache file, which may be null; a null return means the download failed.
     */
    protected abstract Object doHttpRequest(File file);

    protected abstract Object doCacheFileRequest(File file);

    class DownloadTask extends AsyncTask<Object, Integer, Object> {

        private ResultHandler mResultHandler;
        private BaseFragment mBf;

        public DownloadTask(BaseFragment bf,
                ResultHandler resultHandler) {
            this.mBf = bf;
            this.mResultHandler = resultHandler;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;
            File file = getCachedFile();
            // A null file from the subclass counts as not cached.
            final boolean cached = (file != null && file.exists());
            Logger.d(ResourceGetThenDoDownloader.class, url + "是否缓存过:" + cached);
            if (cached) {
                // Removed before the read so a later download of the same url is not blocked.
                DOWNLOADING_SET.remove(url);
                result = ResourceGetThenDoDownloader.this.doCacheFileRequest(file);
            } else {
                result = ResourceGetThenDoDownloader.this.doHttpRequest(file);
                // On success the url stays in the set; the response handler removes it, an image
                // only after its file write ends.
                if (result == null) {
                    DOWNLOADING_SET.remove(url);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // With the view gone the result is dropped. A null result, from failure or from this
            // drop, reaches no handler, so callers get no failure callback.
            if (mBf != null) {
                if (mBf.ismDestroyViewFlag()) {
                    result = null;
                }
            }
            if (result instanceof byte[]) {
                mResultHandler.onResultHandle((byte[]) result);
            } else if (result instanceof File) {
                mResultHandler.onResultHandle((File) result);
            }
        }
    }

    /**
     * Writes buffered bytes to the cache file; an existing or null file is left alone. The url is
     * removed at the end on every path, including errors.
     */
    private class WriteBytes2FileRunnable implements Runnable {
        private File cacheFile;
        private byte[] bytes;

        public WriteBytes2FileRunnable(File cacheFile, byte[] bytes) {
            this.cacheFile = cacheFile;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            if (cacheFile != null && !cacheFile.exists()) {
                try {
                    FileUtils.forceMkdir(cacheFile.getParentFile());
                    FileUtils.writeByteArrayToFile(cacheFile, bytes);
                } catch (FileNotFoundException e) {
                    Logger.e("Taurus",
                            "\u5c06\u4e0b\u8f7d\u7684\u8d44\u6e90\u6587\u4ef6\u5b58\u5165\u7f13\u5b58\u6587\u4ef6\u65f6\u53d1\u751f\u5f02\u5e38\u3002url="
                                    + url, e);
                } catch (IOException e) {
                    Logger.e("Taurus",
                            "\u5c06\u4e0b\u8f7d\u7684\u8d44\u6e90\u6587\u4ef6\u5b58\u5165\u7f13\u5b58\u6587\u4ef6\u65f6\u53d1\u751f\u5f02\u5e38\u3002url="
                                    + url, e);
                }
            }
            DOWNLOADING_SET.remove(url);
        }
    }

    /**
     * cacheFile must be non-null, since its parent directory is created first.
     */
    public class AudioResponseHandler extends DefaultResponseHandler {

        private File cacheFile;

        public AudioResponseHandler(File cacheFile) {
            this.cacheFile = cacheFile;
        }

        @Override
        public Object handleResponseEntity(HttpEntity entity) throws ParseException, IOException {
            FileUtils.forceMkdir(cacheFile.getParentFile());
            FileOutputStream out = new FileOutputStream(cacheFile);
            boolean done = false;
            try {
                entity.writeTo(out);
                done = true;
            } finally {
                try {
                    out.close();
                } finally {
                    // On a failed copy the partial file is deleted so a later cache check does not
                    // find a truncated file.
                    if (!done) {
                        FileUtils.deleteQuietly(cacheFile);
                        DOWNLOADING_SET.remove(url);
                    }
                }
            }
            DOWNLOADING_SET.remove(url);
            return cacheFile;
        }
    }

    /**
     * Holds the whole body in memory, returns it at once and leaves the disk write to
     * WRITE_FILE_EXECUTOR.
     */
    public class ImageResponseHandler extends DefaultResponseHandler {

        private File cacheFile;

        public ImageResponseHandler(File cacheFile) {
            this.cacheFile = cacheFile;
        }

        @Override
        public Object handleResponseEntity(HttpEntity entity) throws ParseException, IOException {
            byte[] bytes = null;
            // 开辟一个空间，暂存这个图片
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            entity.writeTo(baos);
            bytes = baos.toByteArray();
            // 将下载到内存中的图片异步写入到文件中
            if (cacheFile != null && !cacheFile.exists()) {
                WRITE_FILE_EXECUTOR.execute(new WriteBytes2FileRunnable(cacheFile, bytes));
            } else {
                // With no write to schedule, nothing else would remove the url, so it is removed
                // here.
                DOWNLOADING_SET.remove(url);
            }
            return bytes;
        }
    }

    /**
     * For each delivered result, exactly one overload is called, chosen by whether the result is a
     * byte[] or a File.
     */
    public static interface ResultHandler {

        public void onResultHandle(byte[] bytes);

        public void onResultHandle(File file);
    }

    /**
     * Without an SD card only a toast is shown. A url already in flight makes the call a no-op, so
     * a second concurrent caller's handler never fires.
     */
    protected final void download(final BaseFragment bf, final ResultHandler handler) {
        if (SystemUtil.checkSDCardMounted()) {
            // 若不为空白，代表有其它线程在请求
            if (!DOWNLOADING_SET.contains(url)) {
                DOWNLOADING_SET.add(url);
                // THREAD_POOL_EXECUTOR lets downloads of different urls run in parallel.
                new DownloadTask(bf, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            ToastUtil.showToast(MyApplication.ctx, R.string.toast_msg_no_sd_card,
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * A null fragment means the result is delivered even after the view is gone.
     */
    protected final void download(final ResultHandler handler) {
        this.download(null, handler);
    }
}
