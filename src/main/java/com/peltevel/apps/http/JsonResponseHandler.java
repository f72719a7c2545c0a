/*
 * Reads an HTTP response body as a string and parses it with JsonUtil into a JacksonEntity of the
 * class given at construction; handleResult is an empty hook.
 */
package com.peltevel.apps.http;

import com.peltevel.apps.AppException;
import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.util.JsonUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class JsonResponseHandler extends DefaultResponseHandler {

	private Class<? extends Object> clazz = null;

	public JsonResponseHandler(Class<? extends Object> clazz) {
		// A null class is replaced by Void.class, so parseJson always receives a type.
		this.clazz = clazz == null ? Void.class : clazz;
	}

	@Override
	public JacksonEntity handleResponseEntity(HttpEntity entity)
			throws ParseException, IOException, AppException {
		return JsonUtil
				.parseJson(EntityUtils.toString(entity), clazz);
	}

	public void handleResult(Object t) {

	}
}
