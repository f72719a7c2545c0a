/*
 * Sends a like or dislike for one attire to the server in the background, passing the attire id,
 * its date as a string and "yes" or "no" to ServerHelper.voteAttire.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Messenger;

import com.peltevel.apps.taurus.entity.Vote;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.entity.WeatherContextAndData;
import com.peltevel.apps.taurus.http.ServerHelper;

public class VoteTask extends AsyncTask<Object, Integer, Vote> {
	private String mLike;
    private WeatherAttire.Attire mAttire;
	
	/**
	 * cd must be non-null, and its attire must be non-null by the time doInBackground reads it.
	 */
	public VoteTask(WeatherContextAndData cd, Messenger clientMessenger) {
        this.mAttire = cd.attire;
        // like true becomes "yes" and false becomes "no", the values sent as the vote.
        this.mLike = (cd.like) ? "yes" : "no";
	}

	@Override
	protected Vote doInBackground(Object... params) {
		return ServerHelper.voteAttire(mAttire.id, String.valueOf(mAttire.date), mLike);
	}
	
	@Override
	protected void onPostExecute(Vote vote) {
		
	}
}
