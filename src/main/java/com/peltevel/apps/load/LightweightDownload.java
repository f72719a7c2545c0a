/*
 * Downloads a url into saveDir/saveName through BaseFileLoader and returns an existing file there
 * without any request. The response body is streamed into the file only while external storage is
 * mounted, and the result is a LoadResult wrapping the File.
 */
package com.peltevel.apps.load;

import com.peltevel.apps.AppException;
import com.peltevel.apps.http.DefaultResponseHandler;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class LightweightDownload extends BaseFileLoader<File, LoadResult<File>> {

	public void download(ILoadOwner loadOwner,
			ILoadResultHandle<LoadResult<File>> resultHandle, String url,
			String saveDir, String saveName) {
		this.download(loadOwner, resultHandle, null, url, saveDir, saveName);
	}
	
	public void download(ILoadOwner loadOwner,
			ILoadResultHandle<LoadResult<File>> resultHandle,Executor execotor, String url,
			String saveDir, String saveName) {
		// true picks the plain FileLoadTask, which does not check the owner before loading; the
		// owner is still checked before delivery.
		this.loadFile(true, loadOwner, resultHandle,execotor, url, saveDir, saveName);
	}
	
	@Override
	protected File onCachedFileRequest(File cachedFile) {
		return cachedFile;
	}

	@Override
	protected File onHttpRequest(String url, final File saveFile) {
		return (File) HttpUtil.ajaxRequest(url, null, false,
				new DefaultResponseHandler() {
					@Override
					public File handleResponseEntity(HttpEntity entity)
							throws ParseException, IOException, AppException {
						// If storage is unmounted or saveFile is null nothing is written, yet
						// saveFile is still returned, so the File handed on may not exist.
						if (saveFile != null && SystemUtil.checkSDCardMounted()) {
							FileOutputStream fos = FileUtils
									.openOutputStream(saveFile);
							try {
								entity.writeTo(fos);
								fos.flush();
							} catch (IOException e) {
								// A file cut off midway would count as cached from then on.
								IOUtils.closeQuietly(fos);
								FileUtils.deleteQuietly(saveFile);
								// Rethrown after cleanup, so the download ends as a failure rather
								// than as a saved file.
								throw e;
							} finally {
								IOUtils.closeQuietly(fos);
							}
						}
						return saveFile;
					}
				});
	}

	@Override
	protected LoadResult<File> onPack2LoadResult(File data) {
		return data != null ? new LoadResult<File>(data) : null;
	}
}
