/*
 * Stand-in for xUtils 2's DbException, written for this app: a failed database statement.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
