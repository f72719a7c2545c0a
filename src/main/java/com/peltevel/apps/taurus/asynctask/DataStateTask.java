/*
 * Requests the data state from the server in the background. The returned DataState is not
 * inspected; once the call ends, if AppIdDataHelper reports a newer version, an empty Message with
 * the what code goes to the client messenger.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peltevel.apps.entity.DataState;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

public class DataStateTask extends AsyncTask<Void, Integer, DataState> {
    private int mWhat;
    private Messenger mClientMessenger;

    public DataStateTask(Messenger clientMessenger, int what) {
        this.mWhat = what;
        this.mClientMessenger = clientMessenger;
    }

    @Override
    protected DataState doInBackground(Void... params) {
        return ServerHelper.getDataState();
    }

    @Override
    protected void onPostExecute(DataState dataState) {
        if (this.mClientMessenger != null && AppIdDataHelper.isNewVersionAvailable()) {
            try {
                // The message carries only the what code, with no payload.
                this.mClientMessenger.send(Message.obtain(null, this.mWhat));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
