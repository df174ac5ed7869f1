/*
 * Stand-in for xUtils 2's ResponseInfo, written for this app: carries the response body in result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
