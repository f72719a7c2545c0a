/*
 * Loads images through BaseFileLoader. A cache hit reads the cached file into bytes, while a
 * download buffers the whole response body and writes a copy to the cache file. The bytes are then
 * decoded with the chosen Bitmap.Config into a BmpLoadResult. loadBmp takes the request path and
 * the cache file name from a Metadata, so equal metadata maps to the same cache entry.
 */
package com.peltevel.apps.taurus.load;

import android.graphics.Bitmap;

import com.peltevel.apps.AppException;
import com.peltevel.apps.http.DefaultResponseHandler;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.load.BaseFileLoader;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.load.WriteBytes2File;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.util.graphics.BmpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

/**
 * 图片加载器
 */
public class BmpLoader extends BaseFileLoader<byte[], BmpLoadResult> {
    private Bitmap.Config bmpConfig;

    /**
     * Decodes as ARGB_8888 unless another config is passed to the second constructor.
     */
    public BmpLoader() {
        this.bmpConfig = Bitmap.Config.ARGB_8888;
    }

    public BmpLoader(Bitmap.Config bmpConfig) {
        this.bmpConfig = bmpConfig;
    }

    @Override
    protected byte[] onCachedFileRequest(File cachedFile) {
        byte[] bytes = null;
        try {
            bytes = FileUtils.readFileToByteArray(cachedFile);
        } catch (IOException e) {
            // A read failure is only printed and yields null bytes, which onPack2LoadResult turns
            // into a null result.
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    protected byte[] onHttpRequest(String fullPath, final File cachedFile) {
        return (byte[]) HttpUtil.getImage(fullPath, new DefaultResponseHandler() {
            @Override
            public Object handleResponseEntity(HttpEntity entity) throws ParseException, IOException, AppException {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                entity.writeTo(os);
                os.flush();
                byte[] imageData = os.toByteArray();
                os.close();

                // The bytes are returned whether or not a cache file is given; saving goes through
                // WriteBytes2File with the application context.
                if (cachedFile != null) {
                    WriteBytes2File.getInstance().write2File(TaurusInitializer.getApp(), cachedFile, imageData);
                }

                return imageData;
            }
        });
    }

    @Override
    protected BmpLoadResult onPack2LoadResult(byte[] fileBytes) {
        // Null or empty data gives a null result instead of attempting a decode.
        if (fileBytes != null && fileBytes.length > 0) {
            Bitmap bmp = BmpUtil.decodeByteArray(fileBytes, 0, fileBytes.length, this.bmpConfig);
            return new BmpLoadResult(fileBytes, bmp);
        }
        return null;
    }

    public void loadBmp(Metadata loadMetadata, ILoadOwner loadOwner,
                        ILoadResultHandle<BmpLoadResult> resultHandle) {
        loadBmp(loadMetadata, loadOwner, resultHandle, null);
    }

    public void loadBmp(Metadata loadMetadata, ILoadOwner loadOwner,
                        ILoadResultHandle<BmpLoadResult> resultHandle, Executor executor) {
        // Example: ImageMetadata.fqimage("abc") with no processing requests /fqimage/abc and
        // caches as fqimage_abc under Constants.TAURUS_PIC_DIR.
        loadFile(false, loadOwner, resultHandle, executor,
                loadMetadata.getUrlPath(), Constants.TAURUS_PIC_DIR, loadMetadata.getFileName());
    }
}
