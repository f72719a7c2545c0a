/*
 * Fetches the user info from the server in the background and posts it to the Handler.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.taurus.entity.UserInfo;
import com.peltevel.apps.taurus.http.ServerHelper;

/**
 * Obtain user info
 */
public class ObtainUserInfoTask extends AsyncTask<Void, Void, UserInfo> {

    private Handler handler;
    private int what = 0;

    public ObtainUserInfoTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        return ServerHelper.getUserInfo();
    }

    @Override
    protected void onPostExecute(UserInfo userInfo) {
        // A null result sends no message at all, so the handler hears nothing when the fetch
        // fails.
        if (userInfo != null && this.handler != null) {
            Message msg = Message.obtain(null, what, userInfo);
            this.handler.sendMessage(msg);
        }
    }
}
