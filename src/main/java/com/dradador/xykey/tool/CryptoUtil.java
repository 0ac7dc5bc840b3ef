/*
 * Encrypts and decrypts text with AES/ECB/PKCS5Padding and offers hex and MD5 helpers. encrypt and
 * decrypt are a pair that derives the key from the master password's MD5 hex and passes Base64
 * text without line breaks. decryptHex instead reads hex ciphertext and takes its key from a
 * seeded SHA1PRNG, so the two formats cannot be swapped.
 */
package com.dradador.xykey.tool;

import android.os.Build;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * MD5 gives 16 bytes, which is 32 hex characters. The first 16 ASCII characters make exactly
     * 16 bytes, an AES-128 key. Text uses the platform default charset here and in decrypt alike.
     */
    public static String encrypt(String masterpwd, String passwd) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //比较标准的AES固定长度密码格式
        byte[] pbpwd = md5Hex(masterpwd.getBytes()).substring(0,16).getBytes();
        byte[] raw = passwd.getBytes();
        final byte[] encrypted = aesEncryptEcb(pbpwd,raw);
        // PKCS5 pads to the next 16-byte block, so a 5-byte password becomes 16 bytes, or 24
        // Base64 characters.
        return new String(Base64.encode(encrypted,Base64.NO_WRAP));
    }

    public static String bytesToHex(byte[] ba){
        if(ba == null)
            return "";
        StringBuffer sb = new StringBuffer(ba.length * 2);
        for(int i=0; i<ba.length; i++){
            appendHexByte(sb, ba[i]);
        }
        return sb.toString();
    }

    private static void appendHexByte(StringBuffer s, byte b) {
        String HEX_CHARS = "0123456789abcdef";
        // Masking after the shift removes sign extension. For byte 0xAB (-85), -85 >> 4 & 0xf is
        // 10 and -85 & 0xf is 11, which gives "ab".
        s.append(HEX_CHARS.charAt(b >> 4 & 0xf)).append(HEX_CHARS.charAt(b & 0xf));
    }

    /**
     * Reads two characters per byte, so an odd-length string loses its last character. Values
     * above 127 wrap, so "ff" becomes -1. A pair that is not hex throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        int data_length = hexString.length() / 2;
        byte[] data = new byte[data_length];

        for(int i=0; i<data_length; i++){
            data[i] = Integer.valueOf(hexString.substring(i*2,i*2+2),16).byteValue();
        }
        return data;
    }

    /**
     * AES加密
     */
    private static byte[] aesEncryptEcb(byte[] rawKey, byte[] rawData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey,"AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,skeySpec);
        return cipher.doFinal(rawData);
    }

    public static String decrypt(String masterpwd,String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] pbpwd = md5Hex(masterpwd.getBytes()).substring(0,16).getBytes();
        // Expects Base64 text made by encrypt. A different master password gives a different key
        // and normally ends in BadPaddingException.
        byte[] raw = Base64.decode(encrypted,Base64.NO_WRAP);
        final byte[] decrypted = aesDecryptEcb(pbpwd,raw);
        return new String(decrypted);
    }
    public final static String md5Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte messageDigest[] = digest.digest();
            return bytesToHex(messageDigest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] aesDecryptEcb(byte[] rawKey, byte[] rawData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(rawData);
    }

    public static String decryptHex(String key, String encryptHex) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decrypted = aesDecryptEcb(generateKeyFromSeed(key.getBytes()),hexToBytes(encryptHex));
        return new String(decrypted);
    }

    private static byte[] generateKeyFromSeed(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        }else{
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        // Seeding before any output is drawn lets the generator return the same 128-bit key for
        // the same key string. decryptHex needs this to reverse the earlier encryption.
        sr.setSeed(seed);
        kg.init(128,sr);
        return kg.generateKey().getEncoded();
    }
}
