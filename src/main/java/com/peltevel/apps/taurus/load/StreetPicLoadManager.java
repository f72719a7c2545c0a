/*
 * Loads image pairs one pair at a time through a single shared instance. loadStreetPair either
 * starts a new pair or, while one is still incomplete, queues the request. Each of the two loads
 * builds an ImageMetadata scaled and cropped to the device size and hands it to BmpLoader. Both
 * callbacks write into the shared mResultPairTmp. When the second result lands, the pair goes to
 * the caller's Handler, and the callback then starts the next queued request.
 */
package com.peltevel.apps.taurus.load;

import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.util.graphics.BmpUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;

public class StreetPicLoadManager {

    /**
     * Selects which slot of a pair a result fills: 清晰街拍图 goes to url1, any other value to url2.
     */
    public enum StreetPicType {
        清晰街拍图, 模糊街拍图
    }

    public class AttiresLoadResults {

        /**
         * The flags are kept apart from the result fields, so a null result still marks its slot
         * as loaded and can complete the pair.
         */
        private boolean url1Loaded = false;
        private boolean url2Loaded = false;

        public BmpLoadResult url1LoadResult = null;
        public BmpLoadResult url2LoadResult = null;

        public boolean isOK() {
            return url1Loaded && url2Loaded;
        }

        /**
         * The first result for each slot wins and later ones for that slot are dropped, so a
         * repeated callback cannot overwrite a stored bitmap.
         */
        public void setXResult(StreetPicType type,
                BmpLoadResult result) {
            //该类型已有结果则忽略。
            if (StreetPicType.清晰街拍图 == type ? url1Loaded : url2Loaded) {
                return;
            }

            if (StreetPicType.清晰街拍图 == type) {
                url1Loaded = true;
                url1LoadResult = result;
            } else {
                url2Loaded = true;
                url2LoadResult = result;
            }
        }
    }

    /**
     * Stays null until the first request. It is replaced by a new object each time a pair starts,
     * and it is read by both load callbacks of that pair.
     */
    private AttiresLoadResults mResultPairTmp = null;
    /**
     * Holds requests that arrived while a pair was in flight, in FIFO order. The callback that
     * completes the current pair drains it one entry at a time.
     */
    private final Queue<AttiresUrl> mWaitLoadQueue = new LinkedList<>();

    private StreetPicLoadManager() {
    }

    private static StreetPicLoadManager mInstance;
    private static final byte[] MANAGER_LOCK = new byte[1];

    public static StreetPicLoadManager getInstance() {
        if (null == mInstance) {
            synchronized (MANAGER_LOCK) {
                if (mInstance == null) {
                    mInstance = new StreetPicLoadManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Scales the image with its short edge limited to the device point size, centre-crops it to
     * the same width and height, attaches extra, then loads asynchronously.
     */
    private void loadAttire(final ILoadOwner loadOwner, final String url,
            final String extra, final Handler ctrlHandler,
            final StreetPicType streetPicType) {
        ImageMetadata metadata =
                ImageMetadata
                        .fqimage(url)
                        .缩放参数((int) Configs.devicePointWidth,
                                ImageMetadata.ThumbnailMode.限定短边_长边自适应缩放,
                                (int) Configs.devicePointHeight)
                        .裁剪参数((int) Configs.devicePointWidth,
                                ImageMetadata.CropAnchor.正中,
                                (int) Configs.devicePointHeight).setExtra(extra);

        new BmpLoader().loadBmp(metadata, loadOwner,
                new ILoadResultHandle<BmpLoadResult>() {
                    // When the queue is empty nothing starts, and the next loadStreetPair call
                    // begins a fresh pair because the current one already reports isOK.
                    private void loadNextStreetPair(ILoadOwner loadOwner,
                            Handler ctrlHandler) {
                        AttiresUrl nextUrls = mWaitLoadQueue.poll();
                        if (null != nextUrls) {
                            loadStreetPair(nextUrls.loadOwner, nextUrls.url1,
                                    nextUrls.url2, nextUrls.extra, nextUrls.ctrlHandler);
                        }
                    }

                    @Override
                    public void onResultHandle(BmpLoadResult result) {
                        //先设置加载结果
                        mResultPairTmp.setXResult(streetPicType, result);

                        // With no handler nobody receives the bitmap, so it is recycled at once,
                        // and completing the pair only triggers the next queued request.
                        if (null == ctrlHandler) {
                            BmpUtil.recycleBmp(result.getBmp());
                            if (mResultPairTmp.isOK()) {
                                loadNextStreetPair(loadOwner, ctrlHandler);
                            }
                        } else {
                            if (mResultPairTmp.isOK()) {
                                // The message carries the whole AttiresLoadResults, so the
                                // receiver reads both results from one object.
                                Message msg = Message.obtain();
                                msg.obj = mResultPairTmp;
                                ctrlHandler.sendMessage(msg);
                                loadNextStreetPair(loadOwner, ctrlHandler);
                            }
                        }
                    }
                });
    }

    /**
     * Stores the arguments of a deferred loadStreetPair call so it can be replayed unchanged
     * later.
     */
    class AttiresUrl {
        public String url1 = null;
        public String url2 = null;
        public String extra = null;
        public ILoadOwner loadOwner = null;
        public Handler ctrlHandler = null;

        public AttiresUrl(String url1, String url2, String extra) {
            this.url1 = url1;
            this.url2 = url2;
            this.extra = extra;
        }
    }

    public void loadStreetPair(ILoadOwner loadOwner, String url1, String url2,
            String extra, Handler ctrlHandler) {
        // A request with either URL empty is dropped without being queued.
        if (StringUtils.isEmpty(url1) || StringUtils.isEmpty(url2)) {
            return;
        }

        // The lock makes the check and the reservation one step. Example: call A starts; call B
        // arrives after A has one result and is queued; A's second result completes A, its
        // callback polls B, and loadStreetPair then sees isOK and starts B.
        synchronized (this) {
            if (null != mResultPairTmp && !mResultPairTmp.isOK()) {
                //将请求加入待加载队列。
                AttiresUrl waiting = new AttiresUrl(url1, url2, extra);
                waiting.loadOwner = loadOwner;
                waiting.ctrlHandler = ctrlHandler;
                mWaitLoadQueue.add(waiting);
                return;
            }
            mResultPairTmp = new AttiresLoadResults();
        }

        // Only the first URL gets extra; the second load passes null.
        loadAttire(loadOwner, url1, extra, ctrlHandler,
                StreetPicType.清晰街拍图);

        loadAttire(loadOwner, url2, null, ctrlHandler,
                StreetPicType.模糊街拍图);
    }
}
