/*
 * Replacement, written from its caller DecryptFiles, for the outside AES helper
 * that the program imports and that cannot be had here.
 * AES/CBC/PKCS5Padding; key: the UTF-8 bytes of the key, cut or zero-filled to 16;
 * IV: the UTF-8 bytes of the fill vector.
 */
package com.zkteco.guard.foldex.helper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    public static byte[] decryptCommon(String key, String fillVector, byte[] content) throws Exception {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(fillVector.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(content);
    }
}
