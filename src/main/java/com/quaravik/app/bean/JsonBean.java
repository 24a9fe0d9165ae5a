package com.quaravik.app.bean;

/**
 * Whole server answer as the XS screens read it: success 1 or 0, error text, data.
 */
public class JsonBean<T> {
	private int success;
	private String error;
	private T data;

	public int getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public T getData() {
		return data;
	}
}
