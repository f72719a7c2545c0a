/*
 * Provides weather data with matching attire. When UserIdDataHelper says the cache is valid it is
 * read from the cache; otherwise it is fetched from the server for the stored or default city
 * code. A server result is cached with the date of its last l entry and then sent to the client
 * messenger.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.util.Logger;

/**
 *获取天气及天气对应的着装
 */
public class WeatherAttireTask extends AsyncTask<Void, Integer, WeatherAttire> {
    private Messenger clientMessenger = null;
    private int what = 0;

    public WeatherAttireTask(Messenger clientMessenger, int what) {
        this.clientMessenger = clientMessenger;
        this.what = what;
    }

    @Override
    protected WeatherAttire doInBackground(Void... params) {
        WeatherAttire weatherAttire = null;
        boolean isWAValid = UserIdDataHelper.checkWeatherAttire();
        Logger.d(WeatherAttireTask.class, "WeatherAttire缓存是否有效：" + isWAValid);
        if (isWAValid) {
            weatherAttire = UserIdDataHelper.getWeatherAttrie();
        } else {
            weatherAttire = ServerHelper.getWeatherAttire(AppIdDataHelper.getCityCodeOrDefault());
            String date = null;
            // The cache is written only when l has entries, and its date is the last entry's date:
            // with three entries it is l[2].date.
            if (weatherAttire != null && weatherAttire.l != null && weatherAttire.l.length > 0) {
                date = weatherAttire.l[weatherAttire.l.length - 1].date;
                UserIdDataHelper.storeWeatherAttire(weatherAttire.originalJsonText, date);
            }
        }

        return weatherAttire;
    }

    @Override
    protected void onPostExecute(WeatherAttire weatherAttire) {
        // A message is sent even when the result is null, and clientMessenger must be non-null
        // here.
        Message msg = Message.obtain(null, what, weatherAttire);
        try {
            this.clientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
