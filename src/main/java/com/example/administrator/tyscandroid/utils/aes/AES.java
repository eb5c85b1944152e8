package com.example.administrator.tyscandroid.utils.aes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts the phone and SMS code: AES with the key the server shares, as Base64 text. */
public class AES {
    private static final byte[] KEY = "tyscandroid-aes1".getBytes();
    private static final AES instance = new AES();

    public static AES getInstance() {
        return instance;
    }

    public String encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
