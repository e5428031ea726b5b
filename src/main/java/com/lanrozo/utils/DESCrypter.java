package com.lanrozo.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for data the application stores: the saved password and database codes. The key is the
 * text given to setPublicKey (its first 8 bytes); cipher text is Base64.
 */
public class DESCrypter {
    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    private String publicKey;

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        return Base64.encodeToString(cipher.doFinal(text.getBytes(CHARSET)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), CHARSET);
    }

    private SecretKey getKey() throws Exception {
        DESKeySpec keySpec = new DESKeySpec(publicKey.getBytes(CHARSET));
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
    }
}
