/*
 * Fetches a pass-through push message for a registration id and forwards it to the topmost tracked
 * activity through that activity's messenger. After a successful send it cancels the notification
 * matching the message's wpType and records the message id as last seen.
 */
package com.peltevel.apps.taurus.asynctask;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peltevel.apps.ActivitiesHolder;
import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.taurus.MiPushClientCallbackImpl;
import com.peltevel.apps.taurus.entity.PushPopupMessage;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:透传消息获取及处理
 */
public class CustomPushMsgTask extends AsyncTask<String, Void, PushPopupMessage> {

    private int cmd;
    private Context ctx;

    public CustomPushMsgTask(Context context, int cmd) {
        this.ctx = context;
        this.cmd = cmd;
    }

    @Override
    protected PushPopupMessage doInBackground(String... regIds) {
        // Only the first id is used, so execute must be given at least one argument.
        String regId = regIds[0];
        return ServerHelper.getPushMsg(regId);
    }

    @Override
    protected void onPostExecute(PushPopupMessage msg) {
        super.onPostExecute(msg);
        // 交给最上层的activity处理
        if (msg != null && !StringUtils.isEmpty(msg.id)) {
            ActivitiesHolder ah = ActivitiesHolder.getInstance();
            // The last activity in ActivitiesHolder is taken as the topmost one.
            BaseBindActivity activity = ah.getActivityAtPosition(ah.size() - 1);
            if (activity != null) {
                Messenger messenger = activity.getService2SelfMessengerProxy();
                if (messenger != null) {
                    try {
                        Message _msg = Message.obtain(null, cmd, msg);
                        messenger.send(_msg);
                    } catch (RemoteException e) {
                        Logger.e(getClass(), e.toString(), e);
                        // Returning here skips the notification cancel and the seen-id update, so
                        // a message that failed to send is not marked as seen.
                        return;
                    }

                    if (msg.wpType != null) {
                        int notificationID = MiPushClientCallbackImpl.getNotificationID(msg.wpType);
                        // Only positive notification ids are cancelled; zero or below means no
                        // matching notification.
                        if (notificationID > 0) {
                            NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(notificationID);
                            Logger.d(getClass(), "取消的通知ID:"+notificationID);
                        }
                    }
                    // The id is recorded only after a successful send; when no activity or
                    // messenger is found, nothing is recorded.
                    AppIdDataHelper.setLastSeenIDByCustomPush(msg.id);//seen
                }
            }
        } else {
            Logger.d(getClass(), "getPushMsg无可用推送数据返回");
        }
    }
}
