/*
 * Fetches the address list from the server off the main thread, then sends the result, which may
 * be null, to the given Handler as a Message carrying the caller's what code; with a null Handler
 * the result is dropped.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.http.ServerHelper;

public class AddressListTask extends AsyncTask<Void, Void, Addresses> {

    private Handler handler;
    private int what;

    public AddressListTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected Addresses doInBackground(Void... params) {
        return ServerHelper.listAddresses();
    }

    @Override
    protected void onPostExecute(Addresses addresses) {
        if (handler != null) {
            Message msg = Message.obtain(null, what, addresses);
            handler.sendMessage(msg);
        }
    }
}
