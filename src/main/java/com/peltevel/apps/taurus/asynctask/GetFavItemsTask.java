/*
 * Fetches favourite items for the Integer passed to execute and sends the result, possibly null,
 * to the Handler.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.taurus.entity.FavItems;
import com.peltevel.apps.taurus.http.ServerHelper;

public class GetFavItemsTask extends AsyncTask<Integer, Integer, FavItems> {

    private Handler handler;
    private int what = 0;

    public GetFavItemsTask(Handler handler,int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected FavItems doInBackground(Integer... params) {
        // params[0] is unboxed, so execute needs at least one non-null Integer.
        return ServerHelper.getFavItems(params[0]);
    }

    @Override
    protected void onPostExecute(FavItems favItems) {
        // The handler is used without a null check, so it must be non-null.
        handler.sendMessage(Message.obtain(null, what, favItems));
    }
}
