// Part of lfserver, the replacement of the app's server for tests and local runs:
// the MD5 and DES rules the app uses (util.Md5Util, util.DesUtil), done on the server side.
package lfserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Crypto {
    private Crypto() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** DES/ECB/PKCS5Padding with the secret's UTF-8 bytes (zero-padded to 8) as key; standard Base64 out. */
    public static String desEncrypt(String plain, String secret) {
        try {
            Cipher c = cipher(Cipher.ENCRYPT_MODE, secret);
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of desEncrypt; null when the text is not a ciphertext made with this secret. */
    public static String desDecrypt(String base64, String secret) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(base64.trim().replace(' ', '+'));
            return new String(cipher(Cipher.DECRYPT_MODE, secret).doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String secret) throws Exception {
        byte[] k = secret.getBytes(StandardCharsets.UTF_8);
        if (k.length < 8) {
            k = Arrays.copyOf(k, 8);
        }
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
        return c;
    }
}
