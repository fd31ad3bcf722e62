/*
 * A lazily created singleton whose two methods each build a fresh Cipher, so calls on different
 * threads share no cipher state.
 */
package com.example.hp.xinmimagicmed.Http;

import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（服务器的en_字段）：AES/ECB/PKCS5Padding，128位固定密钥，
 * 明文UTF-8，密文Base64（NO_WRAP）
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "ecgApp#AesKey-16".getBytes(Charset.forName("UTF-8"));
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static AESUtils mInstance;

    private AESUtils() {
    }

    public static synchronized AESUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AESUtils();
        }
        return mInstance;
    }

    /**
     * 加密，失败返回null
     */
    public String encrypt(String plainText) {
        try {
            // A new Cipher is made on each call because a Cipher object keeps state between init
            // and doFinal.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // A null input throws inside the try, so it also ends as a null result.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("AES加密失败 " + e);
            return null;
        }
    }

    /**
     * 解密，失败返回null
     */
    public String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Bad Base64, text encrypted with another key or broken padding all throw here and
            // give null, so callers cannot tell these cases apart.
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            Logger.e("AES解密失败 " + e);
            return null;
        }
    }
}
