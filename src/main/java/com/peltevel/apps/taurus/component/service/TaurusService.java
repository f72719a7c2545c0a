/*
 * Runs as a bound service that keeps the inherited mClientMessengerMap from each bound activity to
 * the Messenger it replies on, and turns client commands into async tasks that answer through that
 * Messenger. onCreate arms a daily 20:30 alarm whose PendingIntent re-enters onHandleIntent with a
 * private action, and onDestroy cancels it with an equal PendingIntent. Other intents carry a
 * clicked push message: the service records it, opens SplashActivity and forwards it to a bound
 * HomePageActivity. When no home page is bound, mLastseenPushID holds the push ID until a
 * HomePageActivity binds.
 */
package com.peltevel.apps.taurus.component.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.BaseBindService;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.asynctask.CustomPushMsgTask;
import com.peltevel.apps.taurus.asynctask.DataStateTask;
import com.peltevel.apps.taurus.asynctask.WeatherAttireTask;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.entity.PushMessage;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.Logger;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import static com.peltevel.apps.taurus.config.CmdConstants.CMD_BIND_SERVICE;
import static com.peltevel.apps.taurus.config.CmdConstants.CMD_HOMEPAGE_MIPUSH_REACHED;
import static com.peltevel.apps.taurus.config.CmdConstants.CMD_HOMEPAGE_WEATHERATTIRE;
import static com.peltevel.apps.taurus.config.CmdConstants.CMD_HOMEPAGE_WEATHERATTIRE_BY_SCHEDULE_TIME;
import static com.peltevel.apps.taurus.config.CmdConstants.CMD_IS_NEW_VERSION_AVAILABLE;
import static com.peltevel.apps.taurus.config.CmdConstants.CMD_MIPUSH_REACH_APKICON_LAUNCH_DELAY;
import static com.peltevel.apps.taurus.config.CmdConstants.CMD_MIPUSH_REACH_DELAY;
import static com.peltevel.apps.taurus.config.CmdConstants.CMD_UNBIND_SERVICE;
import static com.peltevel.apps.taurus.config.Constants.MIPUSH_MSG;
import static com.peltevel.apps.taurus.config.Constants.TRANSFER_CUSTOM_MIPUSH_MSG_AFTER_CLICK_NOTIFICATION_TO_LAUNCH;

/**
 * 天象应用的服务类。
 * <li>通过{@link com.peltevel.apps.taurus.config.CmdConstants#CMD_BIND_SERVICE}、{@link com.peltevel.apps.taurus.config.CmdConstants#CMD_UNBIND_SERVICE}分别实现与客户端Activity的绑定与解绑定；
 * <li>在TaurusService中，以mClientMessengerMap维持了目前注册过的activity实例(作为key)和与该activity通信的Messenger(作为值)；
 * <li>每天定时触发天气着装请求，并处理点击推送通知后的应用启动。
 * 
 * @see BaseBindActivity
 */
public class TaurusService extends BaseBindService {

    /**定时天气着装请求开始的Action*/
    private static final String SCHEDULE_REQUEST_WEATHERATTIRE_ACTION = "schedule_request_weatherattire_action";
    
    /**上一次看到的推送ID*/
    private String mLastseenPushID;
    
    public TaurusService() {
        super(TaurusService.class.getSimpleName());
    }
    
    /**
     * 获得每天定时获取天气着装信息的PendingIntent
     * */
    private PendingIntent getScheduleSender() {
    	// Targets this same service with the schedule action, so the alarm lands in onHandleIntent
    	// rather than in a client message.
    	Intent scheduleIntent = new Intent(this, getClass());
    	scheduleIntent.setAction(SCHEDULE_REQUEST_WEATHERATTIRE_ACTION);
    	
    	// Request code 0 and no flags. onDestroy rebuilds an equal intent with the same component
    	// and action, so the PendingIntent it gets matches the one registered in onCreate and
    	// AlarmManager.cancel can find it.
    	PendingIntent pendingIntent = PendingIntent.getService(this, 0, scheduleIntent, 0);
    	return pendingIntent;
    }

    /**
     * 处理客户端发来的消息：绑定/解绑客户端Activity，并启动相应的异步任务。
     * 在CMD_BIND_SERVICE与CMD_UNBIND_SERVICE时，Message.obj中传递相应的客户端Activity。
     */
    @Override
    protected void handleClientMessage(Message msg) {
        if(msg != null){
            // Drops any callbacks or queued messages on the target handler whose token is msg.obj
            // (for bind and unbind, the activity object) before handling this one.
            if(msg.getTarget() != null && msg.obj != null)
	            msg.getTarget().removeCallbacksAndMessages(msg.obj);
    		switch (msg.what) {
        		case CMD_BIND_SERVICE:
        			if(msg.obj != null) {
        				Logger.d(getClass(), "CMD_BIND_SERVICE：" + msg.obj.getClass().getSimpleName());
        				BaseBindActivity activity = (BaseBindActivity) msg.obj;
        				mClientMessengerMap.put(activity, msg.replyTo);

        				if (activity instanceof HomePageActivity) {
        					try {
								// Only the home page gets this echo. A RemoteException is printed,
								// and the version check and push replay below still run.
								msg.replyTo.send(Message.obtain(null, CMD_BIND_SERVICE));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
            				new DataStateTask(msg.replyTo, CMD_IS_NEW_VERSION_AVAILABLE).execute();
            				
            				// The ID is copied and cleared before the task starts, so a stored
            				// push is replayed at most once even if the home page binds again.
            				if(StringUtils.isNotEmpty(mLastseenPushID)) {
            					String pushID = mLastseenPushID;
            					mLastseenPushID = null;
            					new CustomPushMsgTask(this, CMD_MIPUSH_REACH_DELAY).execute(pushID);
            				}
        				}
        			}
        			break;
        		case CMD_UNBIND_SERVICE:
        			if(msg.obj != null) {
        				Logger.d(getClass(), "CMD_UNBIND_SERVICE：" + msg.obj.getClass().getSimpleName());
        				mClientMessengerMap.remove(msg.obj);
        			}
        			break;
        		case CMD_HOMEPAGE_WEATHERATTIRE:
                    new WeatherAttireTask(msg.replyTo, CMD_HOMEPAGE_WEATHERATTIRE).execute();
                    break;
                case CMD_MIPUSH_REACH_DELAY:
    			case CMD_MIPUSH_REACH_APKICON_LAUNCH_DELAY:
    				// Both delay codes go to the same task, which receives msg.what to tell them
    				// apart. obj must be a String, and null becomes the empty string.
    				new CustomPushMsgTask(this, msg.what).execute((String)(msg.obj != null? msg.obj: ""));
    				break;
        		default:
        			break;
        	}
    	}
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 每天20:30定时请求天气着装信息
		Date curDate = new Date();
		// Date.getYear counts from 1900 and getMonth is zero-based, which matches
		// GregorianCalendar's month argument. Example: created at 21:00, today's 20:30 has already
		// passed, so the check below moves it to tomorrow at 20:30. Created at 09:00, it keeps
		// today's 20:30.
		GregorianCalendar timeToAction = new GregorianCalendar(curDate.getYear() + 1900,  curDate.getMonth(), curDate.getDate(), 20, 30);
		if(timeToAction.getTimeInMillis() <= System.currentTimeMillis()) {
			timeToAction.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// RTC fires on wall-clock time without waking the device, then repeats every INTERVAL_DAY.
		// An equal PendingIntent replaces any alarm set by an earlier onCreate.
		am.setRepeating(AlarmManager.RTC, timeToAction.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getScheduleSender());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(getScheduleSender());
	}
	
	/**
	 * 处理定时天气着装请求，以及点击推送通知后启动应用；
	 * 若首页尚未绑定，则暂存推送ID，待首页绑定后再处理。
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			
			// The scheduled request goes only to the first HomePageActivity found in the map. With
			// no home page bound, the tick is dropped rather than kept for later.
			if(StringUtils.equals(intent.getAction(), SCHEDULE_REQUEST_WEATHERATTIRE_ACTION)) {
				Entry<BaseBindActivity, Messenger> activityEntry;
				Set<Entry<BaseBindActivity, Messenger>> entrySet = mClientMessengerMap.entrySet();
				Iterator<Entry<BaseBindActivity, Messenger>> entryIterator = entrySet.iterator();
				
				while(entryIterator.hasNext()) {
					activityEntry = entryIterator.next();
					
					if(activityEntry.getKey() instanceof HomePageActivity) {
						Logger.i(TaurusService.class, "getWeatherAttire定时请求开始");
						new WeatherAttireTask(activityEntry.getValue(), CMD_HOMEPAGE_WEATHERATTIRE_BY_SCHEDULE_TIME).execute();
						return;
					}
				}
				
				return;
			}
			
			// Any intent without the schedule action is read as a push click, and the extra must
			// be a PushMessage for the casts below.
			Serializable customPushMsg = intent.getSerializableExtra(MIPUSH_MSG);
			if(customPushMsg != null) {
				Logger.d(TaurusService.class, "*******************************\n推送代理收到推送信息：" + ((PushMessage) customPushMsg).originalJsonText + "\n*******************************");
				
				AppIdDataHelper.setLastSeenIDByCustomPush(((PushMessage) customPushMsg).i);
				
				TrackHelper.track(this, TrackEvent._92_应用外点击推送消息, DateUtil.FORMATTER11.format(new Date()), ((PushMessage) customPushMsg).i, 
						((PushMessage) customPushMsg).wpType != null ? ((PushMessage) customPushMsg).wpType.value : "");
				
				Intent launcherIntent = new Intent(this, SplashActivity.class);
				launcherIntent.setAction(Intent.ACTION_MAIN);
				launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// A service has no activity task of its own, so NEW_TASK is required to start an
				// activity from here.
				launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launcherIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// The whole PushMessage travels in this extra, so SplashActivity gets it whatever
				// the binding state below.
				launcherIntent.putExtra(TRANSFER_CUSTOM_MIPUSH_MSG_AFTER_CLICK_NOTIFICATION_TO_LAUNCH, (PushMessage) customPushMsg);
				startActivity(launcherIntent);
				Configs.setIsNotificationLaunch(true);
				
				// Forwarding to a bound client runs only once the app reports it has launched;
				// otherwise the push reaches the app only through the splash extra.
				if(TaurusInitializer.getApp() != null && TaurusInitializer.isLaunched()) {
					if(mClientMessengerMap != null && mClientMessengerMap.size() > 0) {
						// Set first and cleared only when a HomePageActivity entry is found. So
						// when other activities are bound but the home page is not, the ID stays
						// for replay at the home page's next bind.
						mLastseenPushID = ((PushMessage) customPushMsg).i;
						Entry<BaseBindActivity, Messenger> activityEntry;
						Set<Entry<BaseBindActivity, Messenger>> entrySet = mClientMessengerMap.entrySet();
						Iterator<Entry<BaseBindActivity, Messenger>> entryIterator = entrySet.iterator();
						
						while(entryIterator.hasNext()) {
							activityEntry = entryIterator.next();
							
							if(activityEntry.getKey() instanceof HomePageActivity) {
								mLastseenPushID = null;
								Messenger homeActivityMsger = activityEntry.getValue();
								if(homeActivityMsger != null) {
									Message allActivityMsg = null;
									try {
										allActivityMsg = Message.obtain(null, CMD_HOMEPAGE_MIPUSH_REACHED, customPushMsg);
										
										homeActivityMsger.send(allActivityMsg);
									} catch (RemoteException e) {
										Logger.e(getClass(), e.toString(), e);
									}
								}
								
								break;
							}
						}
					} else if(StringUtils.isNotEmpty(((PushMessage) customPushMsg).i)) {
						// With nothing bound, a non-empty ID waits for the home page to bind; an
						// empty one is not stored.
						mLastseenPushID = ((PushMessage) customPushMsg).i;
					}
				}
			}
		}
	}

}
