package com.example.administrator.tyscandroid.common.net;

/**
 * The answer of a CommonRequest call, on the main thread.
 */
public interface CallBackInterface {
    /** A 2xx answer, with its body. */
    void onSuccess(String s);

    /** Any other answer, with its error body; null when no answer came. */
    void onFail(String s);
}
