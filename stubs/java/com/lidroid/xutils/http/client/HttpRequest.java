/*
 * Stand-in for xUtils 2's HttpRequest, written for this app: only the HttpMethod enum it names, with the one method the app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
