/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging ciphertext as
 * Base64 without line breaks. Key and IV both come from the one string given to the constructor.
 */
package messaging;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private String iv;
    private Key key;

    // The first 16 characters of the key string also serve as the IV.
    public CryptoUtils(String str) throws UnsupportedEncodingException {
        // Throws StringIndexOutOfBoundsException for strings shorter than 16 characters.
        this.iv = str.substring(0, 16);
        byte[] keyBytes = new byte[16];
        byte[] bytes = str.getBytes("UTF-8");
        // Copies the first 16 UTF-8 bytes, giving an AES-128 key; any further bytes are ignored.
        System.arraycopy(bytes, 0, keyBytes, 0, bytes.length <= keyBytes.length ? bytes.length : keyBytes.length);
        this.key = new SecretKeySpec(keyBytes, "AES");
    }

    public boolean isBase64(String str) {
        // Accepts whole groups of four Base64 characters with an optional padded final group; the
        // empty string also matches.
        return str.matches("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");
    }

    public String decrypt(String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        instance.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes()));
        // Reverses encrypt: Base64-decode, decrypt with the same key and IV, then read the bytes
        // as UTF-8.
        return new String(instance.doFinal(Base64.decode(str.getBytes(), Base64.NO_WRAP)), "UTF-8");
    }

    public String encrypt(String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        instance.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes()));
        return new String(Base64.encode(instance.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP));
    }
}
