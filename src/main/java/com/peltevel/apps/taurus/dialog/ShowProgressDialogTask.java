/*
 * Wraps a background request in a progress dialog. onPreExecute shows the dialog on the UI thread,
 * and doInBackground runs the subclass's requestToHttp, stretching the run to at least one second.
 * onPostExecute then cancels the dialog.
 */
package com.peltevel.apps.taurus.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/***
 * 封装进度对话框的异步任务
 * 
 */
public abstract class ShowProgressDialogTask extends AsyncTask<String, Void, Void> {

	private Context mContext;
	
	private String dialogMsg;
	
	private ProgressDialog dialog;
	
	/**
	 * 构造函数
	 * @param dialogMsg 提示信息
	 * @param mContext
	 */
	public ShowProgressDialogTask(String dialogMsg,Context mContext){
		this.dialogMsg = dialogMsg;
		this.mContext = mContext;
	}

	@Override
	protected Void doInBackground(String... params) {
		long start = System.currentTimeMillis();
		
		requestToHttp(params);
		
		// 在某些情况下，请求失败也是非常快的，这时候对话框一闪而过，对用户极其不友好（例如，网络断开的情况）
		// 此处延迟保证对话框显示（超过1秒）
		long end = System.currentTimeMillis();
		// A request that took 300 ms sleeps a further 700 ms; one taking 1000 ms or more is not
		// delayed.
		if (end - start <= 1000) {
			try {
				Thread.sleep(1000 - (end - start));
			} catch (InterruptedException ignored) {

			}
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
			dialog.cancel();
	}

	@Override
	protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);

			dialog.setMessage(dialogMsg);
			dialog.setCanceledOnTouchOutside(false);
			// Back can cancel the dialog but a touch outside cannot; cancelling it does not stop
			// the task.
			dialog.setCancelable(true);
			dialog.show();

	}

	/**
	 * 在后台执行的请求
	 *  
	 * @param params
	 */
	abstract protected void requestToHttp(String... params);


}
