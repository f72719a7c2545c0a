/*
 * Fetches one audio resource by id. The cached file from DataHelper is used when it exists;
 * otherwise the HTTP response is streamed into that file by AudioResponseHandler. The result
 * always comes back as a File through AudioResultHandler.
 */
package com.peltevel.apps.taurus.http;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.util.DataHelper;

import java.io.File;

public class AudioDownloader extends ResourceGetThenDoDownloader {

    private String id;

    public AudioDownloader(String id) {
        // For id "42" the request path is "/api/audio/42"; the base class also uses this string as
        // the in-flight key.
        super("/api/audio/" + id);
        this.id = id;
    }

    @Override
    protected File getCachedFile() {
        return DataHelper.getCachedAudioFile(id);
    }

    @Override
    protected File doHttpRequest(File file) {
        return (File) HttpUtil.getAudio(url, new AudioResponseHandler(file));
    }

    @Override
    protected Object doCacheFileRequest(File file) {
        // The cached file is handed back as is, so callers get a File, not its bytes.
        return file;
    }

    public interface AudioResultHandler {

        public void onResultHandle(File file);
    }

    /**
     * Adapts the caller's handler to the base ResultHandler; only the File overload forwards,
     * because this downloader yields only files.
     */
    public void download(final BaseFragment bf, final AudioResultHandler handler) {
        this.download(bf, new ResultHandler() {

            @Override
            public void onResultHandle(File file) {
                handler.onResultHandle(file);
            }

            @Override
            public void onResultHandle(byte[] bytes) {
                // 不应被执行的方法
            }
        });
    }

    public void download(final AudioResultHandler handler) {
        // A null fragment skips the destroyed-view check, so the result is always delivered.
        this.download(null, handler);
    }
}
