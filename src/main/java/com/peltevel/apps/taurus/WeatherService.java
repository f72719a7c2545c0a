/*
 * Bound service that runs background tasks for activities registered with it and replies through
 * their Messengers. Clients send CMD_BIND_SERVICE to be stored in mClientMessengerMap; a
 * HomePageActivity is also acknowledged and triggers a new-version check. From onCreate, a
 * one-shot daemon timer fires at the next 20:30 and starts a weather-attire fetch for the
 * registered HomePageActivity, then schedules the following run.
 */
package com.peltevel.apps.taurus;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peltevel.apps.BaseBindService;
import com.peltevel.apps.taurus.asynctask.GetDataStateTask;
import com.peltevel.apps.taurus.asynctask.VoteTask;
import com.peltevel.apps.taurus.asynctask.WeatherAttireTask;
import com.peltevel.apps.taurus.entity.WeatherContextAndData;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.LocationHelper;
import com.peltevel.apps.util.Logger;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.time.DateUtils;

public class WeatherService extends BaseBindService {

    /**
     * 每天晚上8:30更新首页穿搭和关键词
     */
    private Date getScheduledTime() {
        // Builds today's 20:30 from the deprecated Date getters (getYear counts from 1900,
        // getMonth is zero-based like the calendar field) and moves it a day ahead once passed: at
        // 21:00 it returns 20:30 tomorrow, at 10:00 20:30 today.
        Date now = new Date();

        GregorianCalendar calendar = new GregorianCalendar(now.getYear() + 1900, now.getMonth(),
                now.getDate(), 20, 30);
        Date time = new Date(calendar.getTimeInMillis());

        if (now.after(time)) {
            time = DateUtils.addDays(time, 1);
        }

        Logger.i(WeatherService.class, "下一个自动更新街拍和关键字的时刻：" + time);
        return time;
    }

    private void requestSchedule() {
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                // Only the first HomePageActivity found gets the refresh, and the next run is
                // scheduled only then; if none is registered when the timer fires, no further run
                // is set until the service is created again.
                for (Map.Entry<Activity, Messenger> entry : mClientMessengerMap.entrySet()) {
                    if (entry.getKey() instanceof HomePageActivity) {
                        Logger.i(WeatherService.class, "getWeatherAttire定时请求开始");
                        new WeatherAttireTask(entry.getValue(), Constants.CMD_HOMEPAGE_WEATHERATTIRE_BY_SCHEDULE_TIME).execute();

                        requestSchedule();
                        break;
                    }
                }
            }
        }, getScheduledTime());
    }

    @Override
    protected void handleClientMessage(Message msg) {
        switch (msg.what) {
            case Constants.CMD_HOMEPAGE_WEATHERATTIRE:
                new WeatherAttireTask(msg.replyTo, Constants.CMD_HOMEPAGE_WEATHERATTIRE)
                        .execute();
                break;

            case Constants.CMD_BIND_SERVICE: {
                // msg.obj must be an Activity or the cast throws; a repeat bind from the same
                // activity replaces its Messenger.
                mClientMessengerMap.put((Activity) msg.obj, msg.replyTo);

                if (msg.obj instanceof HomePageActivity) {
                    try {
                        msg.replyTo.send(Message.obtain(null, Constants.CMD_BIND_SERVICE));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    new GetDataStateTask(msg.replyTo, Constants.CMD_IS_NEW_VERSION_AVAILABLE)
                            .execute();
                }
                break;
            }

            case Constants.CMD_UNBIND_SERVICE:
                mClientMessengerMap.remove(msg.obj);
                break;

            case Constants.CMD_HOMEPAGE_VOTE:
                new VoteTask((WeatherContextAndData) msg.obj, msg.replyTo).execute();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TaurusInitializer.initApp((TaurusApp) getApplication());
        Logger.i(getClass(), "启动");
        LocationHelper.requestLocation(this);
        requestSchedule();
    }
}
