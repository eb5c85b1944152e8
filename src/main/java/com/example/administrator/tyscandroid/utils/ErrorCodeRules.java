package com.example.administrator.tyscandroid.utils;

/**
 * The codes of the server's answers.
 */
public class ErrorCodeRules {
    /** Success. */
    public static final String resultCode = "200";
    /** The phone is already bound to another account. */
    public static final String phoneGet = "1003";
}
