package com.example.administrator.tyscandroid.utils;

public class RegexValidateUtils {

    /** True when the text is empty or null. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True for a mainland mobile number: 11 digits, starting with 1. */
    public static boolean checkCellphone(String cellphone) {
        return cellphone.matches("1\\d{10}");
    }
}
