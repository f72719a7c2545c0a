/*
 * Declares the callbacks an HTTP request uses: one for a failure with its exception, one for no
 * network, and one that turns the response entity into a result object.
 */
package com.peltevel.apps.http;

import android.content.Context;

import com.peltevel.apps.AppException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public interface ResponseHandler {
	void handleExceotion(Context context, Exception e, String message);

	void handleNoNetwork(Context context, String message);

	Object handleResponseEntity(HttpEntity entity) throws ParseException,
			IOException, AppException;
}
