package com.ellarel.android.framework.domain;

/**
 * The server envelope {code, message, data}, with data converted as the request asked.
 */
public class RemoteAccessResult {

	private int code;

	private String message;

	private Object data;

	public RemoteAccessResult(int code, String message, Object data) {
		this.code = code;
		this.message = message == null ? "" : message;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
