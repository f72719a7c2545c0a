/*
 * Loads search keywords either from the local cache or from the server. The server result's JSON
 * text becomes the new cache, and the keywords go to the Handler.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.util.DateUtil;

public class KeywordsTask extends AsyncTask<Void, Void, Keywords> {
    /**
     * When false, the cache is skipped and the keywords always come from the server.
     */
    private boolean isFromLocalCached = false;
    private Handler handler = null;
    private int what = 0;

    public KeywordsTask(boolean isFromLocalCached, Handler handler, int what) {
        this.isFromLocalCached = isFromLocalCached;
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected Keywords doInBackground(Void... params) {
        Keywords result = null;

        if (this.isFromLocalCached) {
            result = UserIdDataHelper.getKeywords();
            // The cached copy is used only if it exists and DateUtil.isTimeTo2030 accepts its
            // date; otherwise the code falls through to the server.
            if (result != null && DateUtil.isTimeTo2030(result.date)) {
                return result;
            }
        }

        result = ServerHelper.getKeywords();
        // A null server result stores null, so the stored cache text is replaced even when the
        // fetch fails.
        UserIdDataHelper.storeKeywords(result != null ? result.originalJsonText : null);

        return result;
    }

    @Override
    protected void onPostExecute(Keywords keywords) {
        if (this.handler != null) {
            Message msg = Message.obtain(null, this.what, keywords);
            handler.sendMessage(msg);
        }
    }
}
