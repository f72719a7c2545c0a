/*
 * Writes a byte array to a file on a shared cached thread pool, creating parent directories first.
 * It does this only when external storage is mounted, and otherwise shows a toast. The single
 * instance is created lazily behind a lock.
 */
package com.peltevel.apps.load;

import android.content.Context;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.SystemUtil;
import com.peltevel.apps.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

public class WriteBytes2File {

	private static WriteBytes2File mInstance;
	private static final Executor WRITE_FILE_EXECUTOR = Executors
			.newCachedThreadPool();

	private WriteBytes2File() {
	}

	private static final byte[] LOCK = new byte[1];

	public static WriteBytes2File getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new WriteBytes2File();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 将字节写入文件中.
	 */
	public void write2File(Context context, File cacheFile, byte[] bytes) {
		// The mount check runs on the caller's thread when the write is submitted, not when it
		// runs.
		if (SystemUtil.checkSDCardMounted()) {
			WRITE_FILE_EXECUTOR.execute(new WriteBytes2FileRunnable(cacheFile,
					bytes));
		} else {
			ToastUtil.showToast(context, R.string.toast_msg_no_sd_card,
					1);
		}
	}

	protected class WriteBytes2FileRunnable implements Runnable {

		private File cacheFile;
		private byte[] bytes;

		public WriteBytes2FileRunnable(File cacheFile, byte[] bytes) {
			this.cacheFile = cacheFile;
			this.bytes = bytes;
		}

		@Override
		public void run() {
			// An existing file is never overwritten, so the first write for a path wins and later
			// writes to it do nothing.
			if (cacheFile != null && !cacheFile.exists()) {
				try {
					FileUtils.forceMkdir(cacheFile.getParentFile());
					FileUtils.writeByteArrayToFile(cacheFile, bytes);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write removes the partial file; otherwise the existence check above
					// would skip every later write to that path.
					FileUtils.deleteQuietly(cacheFile);
				}
			}
		}
	}
}
