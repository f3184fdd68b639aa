package com.veldavel.xwidget_pro.util;

import java.security.MessageDigest;

public class HashUtil {
	/**
     * Used building output as Hex
     */
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Returns a hex String representation of the input byte
     */
    public static String byteToHex(byte b) {
        // Bytes are signed; adding 256 maps -128..-1 to 128..255, so -1 gives "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        // High nibble then low nibble, so there are always two digits: 10 gives "0a".
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Returns a MD5 hash of the string passed in, encoded with the given
     * charset (the platform default when none is given), in hexadecimal format.
     */
    public static String md5(String s, String encoding) {
        String result = null;
        try {
            result = new String(s);
            MessageDigest md = MessageDigest.getInstance("MD5");

            if (null != encoding && !"".equals(encoding)) {
                // MD5 yields 16 bytes, so a successful call returns 32 lowercase hex chars.
                result = bytesToHex(md.digest(result.getBytes(encoding)));
            } else {
                result = bytesToHex(md.digest(result.getBytes()));
            }

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Takes an array of bytes as input and returns a string that is the Hex
     * representation of the String.
     */
    public static String bytesToHex(byte[] bytes) {
        // Two chars per byte; an empty array gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buf.append(byteToHex(bytes[i]));
        }
        return buf.toString();
    }
	
}
