package com.ellarel.yicall.domain.entities;

import com.google.gson.JsonElement;

/**
 * The server envelope {code, message, data}. data may be any JSON; getData gives it as text
 * (a string's content, or the JSON of an object or array) for a second Gson pass.
 */
public class RequestResultEntity {

	private int code;
	private JsonElement data;

	public int getCode() {
		return code;
	}

	public String getData() {
		if (data == null || data.isJsonNull()) {
			return null;
		}
		return data.isJsonPrimitive() ? data.getAsString() : data.toString();
	}
}
