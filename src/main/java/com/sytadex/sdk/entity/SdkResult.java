/*
 * Wraps an SDK call outcome as a result code, a message and optional typed data. The message
 * starts as the code's own text, and the static factories build SUCCESS results or error results
 * with null data and, optionally, a custom message.
 */
package com.sytadex.sdk.entity;

import com.sytadex.sdk.constant.SdkResultCode;

import java.io.Serializable;

public class SdkResult<T> implements Serializable {

	private SdkResultCode code;/**< 操作代码 */
	private String message;/**< 详情描述 */
	private T          data;/**< 返回数据 */

	public SdkResult(SdkResultCode code, T data) {
		this.code = code;
		this.data = data;
		// A null code fails here with NullPointerException, so every factory needs a non-null
		// code.
		this.message = code.getMessage();
	}

	public SdkResultCode getCode() {
		return code;
	}

	public T getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return this.code == SdkResultCode.SUCCESS;
	}

	public void setCode(SdkResultCode code) {
		this.code = code;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static <T> SdkResult<T> create(SdkResultCode code, T data) {
		return new SdkResult<>(code, data);
	}

	public static <T> SdkResult<T> error(SdkResultCode code) {
		return new SdkResult<>(code, null);
	}

	public static <T> SdkResult<T> error(SdkResultCode code, String message) {
		// The custom message replaces the code's default text only after construction.
		SdkResult<T> result = new SdkResult<>(code, null);
		result.setMessage(message);
		return result;
	}

	public static <T> SdkResult<T> success(T data) {
		return new SdkResult<T>(SdkResultCode.SUCCESS, data);
	}

	public static <T> SdkResult<T> success() {
		return new SdkResult<T>(SdkResultCode.SUCCESS, null);
	}
}
