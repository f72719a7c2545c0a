/*
 * Abstract IntentService whose binder is a Messenger, so every message a bound client sends
 * reaches handleClientMessage through ClientIncomingHandler. That handler runs on the looper of
 * the thread that constructs the service, not on the IntentService worker thread.
 */
package com.peltevel.apps;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定后台数据管理的服务的IntentService
 * 
 * 
 */
public abstract class BaseBindService extends IntentService {
	private final Messenger mMessenger = new Messenger(new ClientIncomingHandler(this));
	/**
	 * Nothing in this class adds entries to this map; it is only emptied in onDestroy.
	 */
	protected Map<BaseBindActivity, Messenger> mClientMessengerMap = new HashMap<BaseBindActivity, Messenger>();

	public BaseBindService(String name) {
		super(name);
	}

	/**
	 * 处理{@link BaseBindActivity} 发来的消息
	 * 
	 * @param msg
	 */
	protected abstract void handleClientMessage(Message msg);

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns the binder of the same Messenger, so all clients share one handler.
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mClientMessengerMap.clear();
	}

	/**
	 * Handler of incoming messages from clients.
	 */
	@SuppressLint("HandlerLeak")
	private static class ClientIncomingHandler extends Handler {
		private BaseBindService service;

		ClientIncomingHandler(BaseBindService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if (null != service) {
				service.handleClientMessage(msg);
			}
		}
	};
}
