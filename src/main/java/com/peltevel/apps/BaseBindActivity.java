/*
 * Base activity that registers itself in ActivitiesHolder and binds TaurusService for its whole
 * lifetime, talking to it through a pair of Messengers. Outgoing commands go through
 * sendMessageToService with replyTo set to this activity's proxy. Replies arrive on
 * ServiceIncomingHandler, which shows a push popup for codes 10002 and 10003 and hands every other
 * message to handServiceMessage. On connect the activity sends command 1 with itself, and before
 * unbinding it sends command 2. After a restart that was not a notification launch, onResume asks
 * the service about the last seen custom push.
 */
package com.peltevel.apps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.dialog.CustomPushMessageDialog;
import com.peltevel.apps.taurus.entity.PushPopupMessage;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.Logger;

/**
 * 绑定{@link TaurusService} 的BaseActivity基类<br>
 * 
 */
public class BaseBindActivity extends BaseActivity {
	/**
	 * 发送数据到{@link TaurusService}的Messenger
	 */
	protected Messenger mMsg2ServiceSender;
	/**
	 * 将消息重定向到此Activity的Handler的本地Messenger代理
	 */
	protected final Messenger mService2SelfMessengerProxy = new Messenger(new ServiceIncomingHandler(this));
	/**
	 * 与{@link TaurusService}的连接对象，连接建立后向服务注册本Activity
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Until this is set, and again after a disconnect, sendMessageToService silently drops
			// messages, so the command 1 below is the first one that can get through.
			mMsg2ServiceSender = new Messenger(service);
			// 1：向服务注册本Activity
			sendMessageToService(1, BaseBindActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mMsg2ServiceSender = null;
		}
	};

	/**
	 * 解绑定Service
	 */
	private void doUnbindService() {
		// 2：从服务注销本Activity
		sendMessageToService(2, this);
		// Command 2 goes out first so that the service hears of the removal while the binding is
		// still held.
		unbindService(mServiceConnection);
	}

	/**
	 * 自定义推送弹窗
	 */
	private Dialog mCustomPushDialog;
	/**
	 * 重启标记符，为了区分{@link #onRestart() }每次调用后都会接上一次的{@link #onResume() }
	 * ，发生在锁屏、home按钮事件，而不是本意的关闭Activity产生的{@link #onRestart() }是否产生<br>
	 * 
	 */
	private boolean mIsRestartFlag = false;

	@Override
	public void finish() {
		super.finish();
		// Removing the activity from the holder here, after super.finish, keeps the list in step
		// even before onDestroy runs. The second removal in onDestroy then just returns false.
		ActivitiesHolder.getInstance().removeActivity(this);
	}

	public Dialog getCustomPushDialog() {
		return mCustomPushDialog;
	}

	/**
	 * 
	 * @return 获取发送数据到{@link TaurusService}的Messenger
	 */
	public Messenger getMsg2ServiceSender() {
		return mMsg2ServiceSender;
	}

	/**
	 * 将消息重定向到此Activity的Handler的本地Messenger代理
	 * 
	 * @return
	 */
	public Messenger getService2SelfMessengerProxy() {
		return mService2SelfMessengerProxy;
	}

	/**
	 * 处理{@link TaurusService}发来的消息
	 * 
	 * @param message
	 */
	protected void handServiceMessage(Message message) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivitiesHolder.getInstance().addActivity(this);

		// BIND_AUTO_CREATE starts the service if it is not running. The connection callback
		// arrives later, so commands sent before it are dropped.
		bindService(new Intent(this, TaurusService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivitiesHolder.getInstance().removeActivity(this);
		doUnbindService();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mIsRestartFlag = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 满足onResume调用前有onRestart调用逻辑为前提
		if (mIsRestartFlag) {
			if (!Configs.isNotificationLaunch()) {
				// 校验最后一条自定义推送消息是否需要再次请求
				String lastIDAboutCMPush = AppIdDataHelper.getLastSeenIDAboutCustomPush();
				Logger.i(getClass(), "onResume回调，发送CMD_MIPUSH_REACH_APKICON_LAUNCH_DELAY请求数据");
				// 10003：CMD_MIPUSH_REACH_APKICON_LAUNCH_DELAY
				sendMessageToService(10003, lastIDAboutCMPush);
			}
		}
		// Both flags are cleared on every resume, so only a resume that directly follows onRestart
		// sends the request above.
		mIsRestartFlag = false;
		//点击推送通知栏而启动Activity的扫尾工作
		Configs.setIsNotificationLaunch(false);
	}

	/**
	 * 发送数据到{@link TaurusService}
	 * 
	 * @param what
	 *            命令集合
	 * @param obj
	 *            发送给{@link TaurusService}的数据
	 */
	public void sendMessageToService(int what, Object obj) {
		if (null != mMsg2ServiceSender) {
			Message msg = Message.obtain(null, what);
			msg.obj = obj;
			// replyTo lets the service answer this activity through its own handler.
			msg.replyTo = mService2SelfMessengerProxy;
			try {
				mMsg2ServiceSender.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setCustomPushDialog(Dialog mCustomPushDialog) {
		this.mCustomPushDialog = mCustomPushDialog;
	}

	/**
	 * Handler of incoming messages from the service.
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private static class ServiceIncomingHandler extends Handler {
		private BaseBindActivity baseBindActivity;

		ServiceIncomingHandler(BaseBindActivity baseBindActivity) {
			this.baseBindActivity = baseBindActivity;
		}

		// 推送弹窗消息在此统一处理，其余消息交给子类的handServiceMessage
		@Override
		public void handleMessage(Message msg) {
			if (null != baseBindActivity) {
				boolean isConsume = false;
				if (msg != null) {
					switch (msg.what) {
					case 10002:
					case 10003:// 显示自定义推送弹窗界面
						// The payload is cast to PushPopupMessage and may be null.
						PushPopupMessage cppm = msg.obj != null ? (PushPopupMessage) msg.obj : null;
						new CustomPushMessageDialog(cppm).showDialog(baseBindActivity);
						isConsume = true;
						break;
					}
				}
				if (!isConsume) {// 不会处理
					// A null message also ends up here.
					baseBindActivity.handServiceMessage(msg);
				}
			}
		}
	};
}
