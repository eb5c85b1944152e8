package com.example.administrator.tyscandroid.bean;

import java.io.Serializable;

/** The user's nickname and phone, handed to the screens in the "bean" extra. */
public class MyBean implements Serializable {
    private String user_name;
    private String phone;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
