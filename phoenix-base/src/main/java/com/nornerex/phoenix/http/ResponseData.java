/*
 * Extends the code-and-message result with one payload of any type T, stored exactly as the setter
 * receives it.
 */
package com.nornerex.phoenix.http;

/**
 * A response that also carries data.
 */
public class ResponseData<T> extends Response {

    private static final long serialVersionUID = -1640389411582375412L;

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
