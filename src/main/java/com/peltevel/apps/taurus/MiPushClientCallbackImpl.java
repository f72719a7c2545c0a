/*
 * Handles the Xiaomi push SDK callbacks. When initialization returns a registration id, it sets
 * the push alias and uploads that id. For a message the SDK did not display itself, it parses the
 * JSON into a PushMessage and tracks its arrival. It then posts a notification whose tap starts
 * TaurusService with the parsed message. The notification id comes from the message type, so a new
 * message replaces the earlier notification of the same type.
 */
package com.peltevel.apps.taurus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.peltevel.apps.AppException;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.entity.PushMessage;
import com.peltevel.apps.taurus.entity.PushMessageWpType;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.JsonUtil;
import com.peltevel.apps.util.Logger;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * onInitializeResult 中以 Mid 作为小米推送的别名进行设置。
 */
public class MiPushClientCallbackImpl extends MiPushClient.MiPushClientCallback {

	private final static String TAG = "mipush";

	// 将小米推送的日志转到应用日志中输出
	static {
		// Runs once when the class loads. setTag is ignored, so every SDK line is logged under
		// this class's TAG.
		com.xiaomi.mipush.sdk.Logger.setLogger(new LoggerInterface() {

			@Override
			public void setTag(String tag) {
			// ignore
			}

			@Override
			public void log(String content, Throwable t) {
				Logger.d(TAG, content, t);
			}

			@Override
			public void log(String content) {
				Logger.d(TAG, content);
			}

		});
	}

    //通知ID
    static private enum NotificationID {
        general(0),
        event(1),
        topic(2),
        shop(3);
        public int notificationID = 0;
        private NotificationID(int notificationID) {
            this.notificationID = notificationID;
        }
    }

    /**
     * Maps a message type to a fixed id: null gives 0, event gives 1, topic gives 2 and shop gives
     * 3. Any other type gives -1.
     */
    static public int getNotificationID(PushMessageWpType type){

        int id=-1;
        if(type==null){
            id=NotificationID.general.notificationID;
        }else if(type==PushMessageWpType.event){
            id=NotificationID.event.notificationID;
        }else if(type==PushMessageWpType.shop){
            id=NotificationID.shop.notificationID;
        }else if(type==PushMessageWpType.topic){
            id=NotificationID.topic.notificationID;
        }
        return id;

    }

	/**
	 * Context used for the alias, tracking, intents and the notification manager.
	 */
	private Context mContext;

	public MiPushClientCallbackImpl(Context context) {
		this.mContext = context;
	}
	
	@Override
	public String getCategory() {
		return super.getCategory();
	}

	@Override
	public void onCommandResult(String cmdArg1, long arg2, String arg3, List<String> arg4) {
		Logger.d(TAG, "onCommandResult is called." + cmdArg1 + ": " + arg4);
	}

	@Override
	public void onInitializeResult(long arg0, String arg1, final String regId) {
		Logger.d(TAG, "onInitializeResult is called."+"regId:"+regId);
		// A blank regId sets no alias and uploads nothing.
		if (StringUtils.isNotBlank(regId)) {
			MiPushClient.setAlias(mContext, Env.obtainMid(TaurusInitializer.getApp()), null);

            //上传小米regId
            new Thread(){
                @Override
                public void run() {
                    // The upload runs on a new thread, so it does not block the SDK callback.
                    ServerHelper.uploadMiPushGenId(regId);
                }
            }.start();


		}
	}

	@Override
	public void onReceiveMessage(String content, String alias, String topic, boolean notified) {
		Logger.i(TAG, "收到推送消息：[" + content + "],[" + alias + "],[" + topic + "],[" + notified + "]");

		// 如果推送消息没被小米SDK弹出，则自行弹出
		if (!notified) notificatePush(content);
		else Logger.d(TAG, "小米推送主动显示了推送通知，应用不再重复显示。");
	}

	private void notificatePush(String content) {
		PushMessage pm = null;
		try {
			// A parse failure is logged, leaves pm null and ends the method without a
			// notification.
			pm = (PushMessage) JsonUtil.parseJson(content, PushMessage.class);
		}
		catch (AppException e) {
			Logger.e(TAG, "解析推送消息时发生异常。", e);
		}
		if (pm == null) return;

		Logger.i(TAG, "解析推送消息成功：" + pm.originalJsonText);
		// Arrival is tracked before the notification is shown, with the current time, the
		// message's i and its type value, or "" when there is no type.
		TrackHelper.track(mContext, TrackEvent._91_推送到达, DateUtil.FORMATTER11.format(new Date()), pm.i, pm.wpType != null ? pm.wpType.value : "");

        int notificationId=getNotificationID(pm.wpType);


		Intent intent = new Intent(mContext, TaurusService.class);
		intent.putExtra("mipush_msg", pm);
		// 以推送消息类型对应的通知ID作为请求码
		PendingIntent pendingIntent =
		PendingIntent.getService(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(mContext.getString(R.string.daily_push_notification_title));
		builder.setContentText(pm.aps.alert);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());
	}

	@Override
	public void onSubscribeResult(long arg0, String arg1, String arg2) {
		Logger.d(TAG, "onSubscribeResult is called.");
	}

	@Override
	public void onUnsubscribeResult(long arg0, String arg1, String arg2) {
		Logger.d(TAG, "onUnsubscribeResult is called.");
	}

	@Override
	public void setCategory(String arg0) {
		super.setCategory(arg0);
	}

}
