package com.example.administrator.tyscandroid.common.RetrofitData;

/**
 * The server's JSON answer: {"code": ..., "msg": ...}.
 */
public class Response<T> {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
