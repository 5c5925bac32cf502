/*
 * Plain data for the outcome of a call: a code string and a message, read and written through bean
 * accessors. ResponseData adds a payload on top.
 */
package com.nornerex.phoenix.http;

import com.nornerex.phoenix.entity.base.Model;

/**
 * A result code ("0" success, "1" failure) and its message.
 */
public class Response extends Model {

    private static final long serialVersionUID = 5523281935062751426L;

    private String code;

    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
