/*
 * Turns a password into the lowercase hex MD5 of its UTF-8 bytes, keeping an empty password as an
 * empty string.
 */
package norrira.com.norrira.worksafety.seadrainter.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述:密码加密
 */
public class Encryptor {

    /**
     * 描述:UTF-8 字节的 MD5，小写十六进制；空密码返回 ""
     */
    public static String encrypt(String password) {
        if (password.length() == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Setting bit 0x100 forces three hex digits, so dropping the first keeps a leading
                // zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
