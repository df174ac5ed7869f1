/*
 * Stand-in for xUtils 2's HttpException, written for this app: a failed connection or a non-2xx status.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
