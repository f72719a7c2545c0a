/*
 * Deletes an address on the server in the background and then posts an empty message to the
 * Handler.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.taurus.http.ServerHelper;

/**
 * 删除地址
 */

public class DelAddressTask extends AsyncTask<Void, Void, Void> {

    private String addressId;
    private Handler handler;
    private int what;

    public DelAddressTask(String addressId, Handler handler, int what) {
        this.addressId = addressId;
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ServerHelper.delAddress(addressId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (handler != null) {
            // The message has no object, so the receiver only learns that the call finished, not
            // whether the delete worked.
            Message msg = Message.obtain(null, what, null);
            handler.sendMessage(msg);
        }
    }
}
