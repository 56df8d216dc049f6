/*
 * Builds one key and one cipher from the scheme name at construction, then reuses both for every
 * call. Each encrypt or decrypt call reinitialises the shared cipher in its own mode before use,
 * which is why both methods are synchronized. Any failure reaches the caller as an
 * EncryptionException, including an unknown scheme and Base64 text that can't be decoded.
 */
package edu.belsavel.utilities;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts short strings (tokens, keys) for storage, with DES or triple DES (DESede) under the
 * program's fixed key. The encrypted form is Base64 text.
 */
public class StringEncrypter {

    /** Thrown when the scheme is unknown or a string can't be encrypted or decrypted. */
    public static class EncryptionException extends Exception {
        private static final long serialVersionUID = 1L;

        public EncryptionException(Throwable iCause) {
            super(iCause);
        }
    }

    private static final String DEFAULT_KEY = "Proposal tool stored strings key, 2026";

    private final Cipher fCipher;
    private final SecretKey fKey;

    /**
     * @param iScheme "DES" or "DESede"
     */
    public StringEncrypter(String iScheme) throws EncryptionException {
        try {
            // DESKeySpec reads the first 8 of these bytes and DESedeKeySpec the first 24, so only
            // that prefix of the constant decides the key.
            byte[] lKeyBytes = DEFAULT_KEY.getBytes(StandardCharsets.UTF_8);
            KeySpec lSpec;
            if ("DESede".equals(iScheme)) {
                lSpec = new DESedeKeySpec(lKeyBytes);
            } else if ("DES".equals(iScheme)) {
                lSpec = new DESKeySpec(lKeyBytes);
            } else {
                // Thrown here so that the catch below wraps it in EncryptionException like the
                // other failures.
                throw new IllegalArgumentException("Unknown encryption scheme: " + iScheme);
            }
            fKey = SecretKeyFactory.getInstance(iScheme).generateSecret(lSpec);
            // The padding mode fixes the length of the output. Any clear text, even an empty one,
            // encrypts to a whole number of cipher blocks.
            fCipher = Cipher.getInstance(iScheme + "/ECB/PKCS5Padding");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptionException(e);
        }
    }

    public synchronized String encrypt(String iClear) throws EncryptionException {
        try {
            // Init must come before doFinal on every call, because the shared cipher may last have
            // been set to decrypt.
            fCipher.init(Cipher.ENCRYPT_MODE, fKey);
            byte[] lBytes = fCipher.doFinal(iClear.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(lBytes);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }

    public synchronized String decrypt(String iEncrypted) throws EncryptionException {
        try {
            fCipher.init(Cipher.DECRYPT_MODE, fKey);
            // The Base64 decoder throws IllegalArgumentException on malformed text, which the
            // catch converts too. A wrong padding or a wrong key fails in doFinal instead.
            byte[] lBytes = fCipher.doFinal(Base64.getDecoder().decode(iEncrypted));
            return new String(lBytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptionException(e);
        }
    }
}
