package objects.miti.olgo.miti;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the stored login. The key is the first 16 bytes of the seed's SHA-256, and the
 * encrypted text is kept as Base64.
 */
public class AESHelper {

    /**
     * Returns Base64 without line breaks; decrypt expects that same form and the same seed.
     */
    public static String encrypt(String seed, String cleartext) throws Exception {
        return Base64.encodeToString(cipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static byte[] decrypt(String seed, String encrypted) throws Exception {
        return cipher(seed, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
    }

    private static Cipher cipher(String seed, int mode) throws Exception {
        // SHA-256 gives 32 bytes, and keeping the first 16 makes a 128-bit AES key, so any seed
        // string yields a key of valid length.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
