/*
 * Decodes a drawable resource into a Bitmap on the AsyncTask thread pool and hands it to a
 * caller's handler, guarding each step with the owning fragment's destroyed-view flag. A resource
 * can be named by its numeric id or by the name of a field in R.drawable, which is resolved by
 * reflection first. The handler is called twice when decoding proceeds: once on the worker thread,
 * then once on the main thread.
 */
package com.peltevel.apps.taurus.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.taurus.R;

import java.lang.reflect.Field;

public class DrawableResDecoder {

	/**
	 * Callbacks for one decode; onPostDoInBackground runs on the worker thread and may receive
	 * null if decoding fails, while onPostExecute runs on the main thread and only ever gets a
	 * non-null bitmap.
	 */
	public interface OnBitmapResultHandler {

		void onPostDoInBackground(Bitmap bitmap);

		void onPostExecute(Bitmap bitmap);

	}

	public static void decodeDrawableRes(final BaseFragment fragment,
			final Resources resources, int drawableResId,
			OnBitmapResultHandler onResultpHandler) {
		DecodeDrawableResTask decodeDrawableResTask = new DecodeDrawableResTask(
				fragment, resources, onResultpHandler);
		// Uses the shared thread pool, so several decodes can run in parallel and finish in any
		// order.
		decodeDrawableResTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, drawableResId);
	}

	public static void decodeDrawableRes(final BaseFragment fragment,
			final Resources resources, String drawableIdField,
			OnBitmapResultHandler onResultpHandler) {
		int drawableResId = getDrawableResourceId(drawableIdField);
		// Lookup failure yields -1, so an unknown name queues no task and the handler is never
		// called.
		if (drawableResId > 0) {
			decodeDrawableRes(fragment, resources, drawableResId, onResultpHandler);
		}
	}

	private static class DecodeDrawableResTask extends
			AsyncTask<Integer, Integer, Bitmap> {

		private BaseFragment fragment;

		private Resources resources;

		private OnBitmapResultHandler onResultpHandler;

		public DecodeDrawableResTask(BaseFragment fragment,
				Resources resources, OnBitmapResultHandler onResultpHandler) {
			this.fragment = fragment;
			this.resources = resources;
			this.onResultpHandler = onResultpHandler;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap = null;
			// If the view was already destroyed, nothing is decoded and null flows on to
			// onPostExecute, which then does nothing.
			if (!fragment.ismDestroyViewFlag()) {
				bitmap = BitmapFactory.decodeResource(resources,
						params[0]);
				onResultpHandler.onPostDoInBackground(bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// The view may be destroyed while decoding runs, so the flag is checked again here
				// and the unused bitmap is freed.
				if (fragment.ismDestroyViewFlag()) {
					// Recycle bitmap memory on destroy view.
					bitmap.recycle();
				} else {
					onResultpHandler.onPostExecute(bitmap);
				}
			}
		}

	}

	/**
	 * Returns -1 on any reflection failure; e.g. a name with no matching R.drawable field leaves
	 * id at -1.
	 */
	private static int getDrawableResourceId(String drawableIdField) {
		int id = -1;
		try {
			Field field = R.drawable.class.getField(drawableIdField);
			id = field.getInt(null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e1) {
		} catch (IllegalAccessException e1) {
		}
		return id;
	}

}
