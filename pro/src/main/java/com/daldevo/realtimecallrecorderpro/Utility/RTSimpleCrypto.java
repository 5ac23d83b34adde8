/*
 * Encrypts and decrypts whole byte arrays in memory with AES-GCM. Both directions derive the same
 * key from the passcode, and decrypt reads the IV from the first 12 bytes that encrypt wrote. The
 * output is 28 bytes longer than the input, 12 for the IV plus 16 for the tag, so 1000 bytes
 * become 1028.
 */
package com.daldevo.realtimecallrecorderpro.Utility;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM for the recordings: the key is the SHA-256 of the passcode, a random 12-byte IV leads
 * the output and a 128-bit tag ends it; decrypt checks the tag, so every wrong passcode throws
 * instead of giving bytes back.
 */
public class RTSimpleCrypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static byte[] encrypt(String passcode, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on every call means the same data encrypted twice with one passcode
        // gives different output; an IV must never repeat under one GCM key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(passcode), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public static byte[] decrypt(String passcode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read from the first 12 bytes, and the rest, ciphertext plus tag, is checked
        // and then decrypted.
        cipher.init(Cipher.DECRYPT_MODE, key(passcode), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static SecretKeySpec key(String passcode) throws Exception {
        // The UTF-8 bytes are hashed to 32 bytes, which gives an AES-256 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(passcode.getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }
}
