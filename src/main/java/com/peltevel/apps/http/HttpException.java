/*
 * Checked exception for HTTP failures; HttpUtil builds one for a non-200 status and passes it to
 * the handler instead of throwing it.
 */
package com.peltevel.apps.http;

/**
 * HTTP请求的异常
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 4488911956957250008L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

}
