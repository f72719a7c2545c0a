/*
 * Loads a file as a typed result on an executor. FileLoadTask looks for saveDir/saveName and hands
 * an existing file to onCachedFileRequest; otherwise onHttpRequest fetches url into it. A non-null
 * value is then wrapped by onPack2LoadResult. On the UI thread the result goes to the handler only
 * while the owner still accepts results; otherwise it is recycled.
 */
package com.peltevel.apps.load;

import android.os.AsyncTask;

import java.io.File;
import java.util.concurrent.Executor;

public abstract class BaseFileLoader<T, E extends LoadResult<T>> {

	protected final void loadFile(boolean synchronous, ILoadOwner loadOwner,
			ILoadResultHandle<E> resultHandle, Executor execotor, String url,
			String saveDir, String saveName) {
		FileLoadTask fileLoadTask = null;
		if (synchronous) {
			fileLoadTask = new FileLoadTask(loadOwner, resultHandle);
		} else {
			// With synchronous false, the owner is checked again before loading, and a null owner
			// skips the work. In onPostExecute, by contrast, a null owner counts as accepting.
			fileLoadTask = new FileLoadTask(loadOwner, resultHandle) {
				@Override
				protected E doInBackground(String... params) {
					if (loadOwner != null && loadOwner.canLoad()) {
						return super.doInBackground(params);
					}
					return null;
				}
			};
		}

		fileLoadTask.executeOnExecutor(execotor == null ? AsyncTask.THREAD_POOL_EXECUTOR
				: execotor, url, saveDir, saveName);
	}

	protected abstract T onCachedFileRequest(File cachedFile);

	protected abstract T onHttpRequest(String url, File saveFile);

	protected abstract E onPack2LoadResult(T data);

	class FileLoadTask extends AsyncTask<String, Integer, E> {

		ILoadOwner loadOwner;
		ILoadResultHandle<E> resultHandle;

		FileLoadTask(ILoadOwner loadOwner, ILoadResultHandle<E> resultHandle) {
			this.loadOwner = loadOwner;
			this.resultHandle = resultHandle;
		}

		@Override
		protected E doInBackground(String... params) {

			// 待加载文件地址
			String url = params[0], saveDir = params[1], saveName = params[2];

			File saveFile = new File(saveDir, saveName);

			// saveFile cannot be null after new, so this reduces to saveFile.exists().
			boolean cached = saveFile == null || !saveFile.exists() ? false
					: true;

			T t = null;
			if (cached) {
				t = onCachedFileRequest(saveFile);
			} else {
				t = onHttpRequest(url, saveFile);
			}

			return t != null ? onPack2LoadResult(t) : null;
		}

		@Override
		protected void onPostExecute(E e) {
			if (loadOwner == null || loadOwner.canLoad()) {
				if (resultHandle != null) {
					resultHandle.onResultHandle(e);
				}
			} else {
				if (e != null) {
					e.recycleResult();
				}
			}
		}
	}
}
