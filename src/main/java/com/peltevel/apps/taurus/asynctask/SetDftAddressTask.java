/*
 * Marks an address as the default one on the server and passes the JacksonEntity response, which
 * may be null, to the Handler with the caller's what code.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.taurus.http.ServerHelper;

/**
 * 设置为默认地址
 */

public class SetDftAddressTask extends AsyncTask<Void, Void, JacksonEntity> {

    private String addressId;
    private Handler handler;
    private int what;

    public SetDftAddressTask(String addressId, Handler handler, int what) {
        this.addressId = addressId;
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected JacksonEntity doInBackground(Void... params) {
        return ServerHelper.setDftAddress(addressId);
    }

    @Override
    protected void onPostExecute(JacksonEntity result) {
        if (handler != null) {
            Message msg = Message.obtain(null, what, result);
            handler.sendMessage(msg);
        }
    }
}
