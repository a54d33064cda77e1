package com.turing.framework.rx;

/**
 * The server's JSON envelope: {"code": 200, "message": "...", "data": ...}; 200 is success.
 */
public class Result<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
