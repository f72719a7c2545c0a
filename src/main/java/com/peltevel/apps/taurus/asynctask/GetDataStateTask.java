/*
 * Fetches the data state from the server in the background, then, on the UI thread, may notify a
 * client through its Messenger. The decision to notify rests on
 * DataHelper.isNewVersionAvailable(); the returned DataState is not read here.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peltevel.apps.entity.DataState;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.util.Logger;

public class GetDataStateTask extends AsyncTask<Void, Integer, DataState> {
    private int mWhat;
    private Messenger mClientMessenger;

    public GetDataStateTask(Messenger clientMessenger, int what) {
	this.mWhat = what;
	this.mClientMessenger = clientMessenger;
    }

    @Override
    protected DataState doInBackground(Void... params) {
	return ServerHelper.getDataState();
    }

    @Override
    protected void onPostExecute(DataState dataState) {
	// A null messenger turns off notification. Otherwise an empty Message carrying only the what
	// code given to the constructor is sent.
	if (mClientMessenger != null) {
	    if (DataHelper.isNewVersionAvailable()) {
		try {
		    Message message = Message.obtain(null, mWhat);
		    mClientMessenger.send(message);
		} catch (RemoteException e) {
		    // A failed send to the client is logged and dropped, so the task still ends normally.
		    Logger.e(getClass(), e.getMessage(), e);
		}
	    }
	}
    }
}
