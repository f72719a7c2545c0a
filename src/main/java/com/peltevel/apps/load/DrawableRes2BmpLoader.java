/*
 * Decodes a drawable resource into a Bitmap on an executor and delivers it on the UI thread. A
 * resource is given either by id or by drawable field name, and a name is looked up by reflection
 * on R.drawable. The name overload and the id overload without an executor both end in the id
 * overload with one, which starts a LoadRes2BmpTask. The bitmap reaches the handler only while the
 * owner still accepts results; otherwise it is recycled.
 */
package com.peltevel.apps.load;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.graphics.BmpUtil;

import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;

public class DrawableRes2BmpLoader {

	/**
	 * 获得drawable的资源ID
	 */
	private static int getDrawableResourceId(String resIdString) {
		// -1 is returned for an empty name or any failed lookup. loadRes2Bmp ignores ids that are
		// not above zero, so an unknown name loads nothing and never calls the handler.
		int resId = -1;
		if (StringUtils.isNotEmpty(resIdString)) {
			try {
				Class<R.drawable> drawable = com.peltevel.apps.taurus.R.drawable.class;
				// Reads the static int field whose name equals resIdString; passing null to get
				// works because the field is static.
				resId = (Integer) drawable.getField(resIdString).get(null);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}
		return resId;
	}

	public static void loadRes2Bmp(ILoadOwner loadOwner, Resources resources,
			int resId, Bitmap.Config bmpConfig, OnBmpResultHandler resultHandler) {
		loadRes2Bmp(loadOwner, resources, resId, bmpConfig, resultHandler, null);
	}

	public static void loadRes2Bmp(ILoadOwner loadOwner, Resources resources,
			int resId, Bitmap.Config bmpConfig, OnBmpResultHandler resultHandler,
			Executor execotor) {
		// Zero and negative ids start no task, and the handler is not called.
		if (resId > 0) {// 实际的 图标
			new LoadRes2BmpTask(loadOwner, resources, resultHandler)
					.executeOnExecutor(execotor == null ? AsyncTask.THREAD_POOL_EXECUTOR
							: execotor, resId, bmpConfig);
		}
	}

	public static void loadRes2Bmp(ILoadOwner loadOwner, Resources resources,
			String resIconName, Bitmap.Config bmpConfig,
			OnBmpResultHandler resultHandler) {
		loadRes2Bmp(loadOwner, resources,
				DrawableRes2BmpLoader.getDrawableResourceId(resIconName),
				bmpConfig, resultHandler);
	}

	private static class LoadRes2BmpTask extends
			AsyncTask<Object, Integer, Bitmap> {
		private ILoadOwner loadOwner;
		private Resources resources;
		private OnBmpResultHandler onResultHandler;

		public LoadRes2BmpTask(ILoadOwner loadOwner, Resources resources,
				OnBmpResultHandler onResultHandler) {
			this.loadOwner = loadOwner;
			this.resources = resources;
			this.onResultHandler = onResultHandler;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Params are positional: resId first, then bmpConfig, in the order executeOnExecutor
			// passes them.
			int resId = (Integer) params[0];
			Bitmap.Config bmpConfig = (Bitmap.Config) params[1];
			Bitmap bmp =  BmpUtil.decodeResource(resources, resId, bmpConfig);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// A null owner counts as accepting; a bitmap the owner declines is recycled instead of
			// being delivered.
			if (loadOwner == null || loadOwner.canLoad()) {
				if (onResultHandler != null) {
					onResultHandler.onHandleResult(bmp);
				}
			}else{
				BmpUtil.recycleBmp(bmp);
			}
		}
	}

	public interface OnBmpResultHandler {
		void onHandleResult(Bitmap bmp);
	}
}
