/*
 * Stand-in for the Baidu location class of the same name. Nothing is located: after
 * requestLocation() on a started client, each registered listener gets, on the main looper, the
 * location set by the Java system properties taurus.location.city, taurus.location.province,
 * taurus.location.latitude and taurus.location.longitude (degrees, 0 when unset), read at request
 * time. Without taurus.location.city the result is a failure: a location with no city.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Returns 0 when a result will be delivered, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation location = new BDLocation(System.getProperty("taurus.location.city"),
                System.getProperty("taurus.location.province"),
                Double.parseDouble(System.getProperty("taurus.location.latitude", "0")),
                Double.parseDouble(System.getProperty("taurus.location.longitude", "0")));
        // A copy, because listeners unregister themselves while being called.
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }
}
