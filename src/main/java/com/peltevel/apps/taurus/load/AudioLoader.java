/*
 * Fetches audio files through BaseFileLoader and keeps a copy in the audio cache directory. A
 * cache hit hands back the cached File as it is, and a download streams the response body into
 * that File. Either way, the value wrapped in LoadResult is a File reference rather than the
 * bytes. loadAudio supplies the server path and cache location for a given file name.
 */
package com.peltevel.apps.taurus.load;

import com.peltevel.apps.AppException;
import com.peltevel.apps.http.DefaultResponseHandler;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.load.BaseFileLoader;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.load.LoadResult;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

/**
 * package_name : com.peltevel.apps.taurus.load
 * description : 音频缓存加载器
 *
 */
public class AudioLoader extends BaseFileLoader<File, LoadResult<File>> {
    @Override
    protected File onCachedFileRequest(File cachedFile) {
        return cachedFile;
    }

    @Override
    protected File onHttpRequest(String fullPath, final File cachedFile) {
        return (File) HttpUtil.getAudio(fullPath, new DefaultResponseHandler() {
            @Override
            public Object handleResponseEntity(HttpEntity entity) throws ParseException, IOException, AppException {
                // The body is saved only when a target file is given and external storage is
                // mounted; the same File reference is returned in both cases.
                if (cachedFile != null && SystemUtil.checkSDCardMounted()) {
                    // Creates any missing parent directories first, because FileOutputStream fails
                    // when they do not exist.
                    FileUtils.forceMkdir(cachedFile.getParentFile());
                    FileOutputStream os = new FileOutputStream(cachedFile);
                    boolean written = false;
                    try {
                        entity.writeTo(os);
                        os.flush();
                        os.close();
                        written = true;
                    } finally {
                        // written stays false only if writing, flushing or closing threw. In that
                        // case the stream is closed quietly and the partial file is deleted, so no
                        // truncated file stays in the cache, and the exception still propagates.
                        if (!written) {
                            IOUtils.closeQuietly(os);
                            FileUtils.deleteQuietly(cachedFile);
                        }
                    }
                }
                return cachedFile;
            }
        });
    }

    @Override
    protected LoadResult<File> onPack2LoadResult(File fileBytes) {
        return fileBytes == null ? null : new LoadResult<>(fileBytes);
    }

    public void loadAudio(String fileName, ILoadOwner loadOwner,
                          ILoadResultHandle<LoadResult<File>> resultHandle) {
        loadAudio(fileName, loadOwner, resultHandle, null);
    }

    public void loadAudio(String fileName, ILoadOwner loadOwner,
                          ILoadResultHandle<LoadResult<File>> resultHandle, Executor executor) {
        // For example, fileName a.mp3 requests /api/audio/a.mp3 and caches under
        // Constants.TAURUS_AUDIO_DIR with the name a.mp3.
        loadFile(false, loadOwner, resultHandle, executor,
                "/api/audio/" + fileName, Constants.TAURUS_AUDIO_DIR, fileName);
    }
}
