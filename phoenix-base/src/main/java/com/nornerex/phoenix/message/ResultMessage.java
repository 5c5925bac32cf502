/*
 * Holds an operation's outcome as a success flag, message, optional payload and attributes, and
 * converts it into response objects. Its defaults describe a success with message "success" and no
 * payload. toResponse copies only status and message, while toResonseData also carries the
 * payload.
 */
package com.nornerex.phoenix.message;

import com.nornerex.phoenix.http.Response;
import com.nornerex.phoenix.http.ResponseData;

import java.io.Serializable;
import java.util.Map;

public class ResultMessage implements Serializable {
	private static final long serialVersionUID = 89410344202517302L;
	private boolean success = true;
	private String msg = "success";
	private Serializable obj = null;
	/**
	 * Starts null and is not copied by either conversion method.
	 */
	private Map<String,? extends Serializable> attributes;

	public Response toResponse() {
		Response result = new Response();
		// Success maps to code "0" and failure to "1", the same mapping toResonseData uses.
		result.setCode(isSuccess() ? "0" : "1");
		result.setMsg(getMsg());
		return result;
	}
	
	public ResponseData<?> toResonseData() {
		ResponseData<Object> result = new ResponseData<Object>();
		result.setCode(isSuccess() ? "0" : "1");
		result.setMsg(getMsg());
		result.setData(getObj());
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Serializable obj) {
		this.obj = obj;
	}


	public Map<String,? extends Serializable> getAttributes() {
		return attributes;
	}


	public void setAttributes(Map<String,? extends Serializable> attributes) {
		this.attributes = attributes;
	}


}
