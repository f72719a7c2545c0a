/*
 * Sends updated profile fields to the server in the background, then posts an empty message to the
 * Handler.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.taurus.http.ServerHelper;

public class SaveUserInfoTask extends AsyncTask<Void, Void, Void> {

    private Handler handler;
    private int what = 0;
    private String tel;
    private String email;
    private int age;
    private int gender;
    private String aurl;
    private String disName;

    public SaveUserInfoTask(Handler handler, int what, String tel, String email, int age, int gender, String aurl, String disName) {
        this.handler = handler;
        this.what = what;
        this.tel = tel;
        this.email = email;
        this.age = age;
        this.gender = gender;
        this.aurl = aurl;
        this.disName = disName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // All six fields are sent as given. The update's result is not kept, so the message later
        // signals only that the call finished.
        ServerHelper.updateUserInfo(tel, email, age, gender, aurl, disName);
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        if (this.handler != null) {
            // voids is always null here, because doInBackground returns null.
            Message msg = Message.obtain(null, what, voids);
            handler.sendMessage(msg);
        }
    }
}
