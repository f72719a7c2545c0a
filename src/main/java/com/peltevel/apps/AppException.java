/*
 * Checked exception for application errors, built from a message, a cause, or both.
 */
package com.peltevel.apps;

/**
 * 程序异常类
 * 
 */
public class AppException extends Exception {
	/**
	 * Fixed serialization id for this exception class.
	 */
	private static final long serialVersionUID = 4488911956957250008L;

	public AppException(String detailMessage) {
		super(detailMessage);
	}

	public AppException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppException(Throwable throwable) {
		super(throwable);
	}
}
