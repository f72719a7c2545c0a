/*
 * Loads a remote image by id, scaled to the device width and cropped, then posts the decoded
 * Bitmap to a Handler as a Message carrying the caller's what code. It builds an ImageMetadata and
 * hands it to a new BmpLoader. The result callback either sends the bitmap or, when there is no
 * handler, recycles it.
 */
package com.peltevel.apps.taurus.load;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;

/**
 * package_name: com.peltevel.apps.taurus.load
 * description: 载入图片管理类,负责载入图片
 */
public class BmpLoadManager {

    /**
     * 载入图片,缩放宽度为设备宽度
     *
     * @param loadOwner          载入图片上下文环境
     * @param id                 图片id
     * @param cropWidth          裁剪宽度
     * @param cropHeight         裁剪高度
     * @param thumbnailMode      缩放模式,等比或者短边适配
     * @param cropAnchor         裁剪锚点
     * @param imageLoadedHandler 返回图片的handler
     * @param what               handler的what的序号
     */
    public static void loadBmp(ILoadOwner loadOwner, String id,
                               int cropWidth, int cropHeight,
                               ImageMetadata.ThumbnailMode thumbnailMode, ImageMetadata.CropAnchor cropAnchor,
                               final Handler imageLoadedHandler, final int what) {
        // Width is Configs.devicePointWidth truncated to int and height is -1, so thumbnailMode
        // must be the width-only mode; the other mode throws IllegalArgumentException. Passing
        // cropWidth and cropHeight both at or below zero also throws.
        ImageMetadata loadMetadata = ImageMetadata.fqimage(id)
                .缩放参数((int) Configs.devicePointWidth, thumbnailMode)
                .裁剪参数(cropWidth, cropAnchor, cropHeight);
        BmpLoader loader = new BmpLoader();
        loader.loadBmp(loadMetadata, loadOwner, new ILoadResultHandle<BmpLoadResult>() {
            @Override
            public void onResultHandle(BmpLoadResult result) {
                // A null result sends no message.
                if (result != null) {
                    Bitmap bmp = result.getBmp();
                    if (imageLoadedHandler != null) {
                        //从临时队列中取出一个对象，不存在则新建并添加到队列中
                        Message msg = Message.obtain(imageLoadedHandler, what, bmp);
                        imageLoadedHandler.sendMessage(msg);
                    } else {
                        // With nobody to receive the bitmap, it is recycled so its pixel memory is
                        // freed at once.
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                }
            }
        });
    }
}
