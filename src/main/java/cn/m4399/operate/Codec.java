package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Base64;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the game-service protocol (cloud archive, achievements, rankings), for both
 * ends. A text is sealed: a fresh AES key encrypts it (AES/GCM) and RSA wraps that key. The game
 * seals with the public key it was given, the server with its private key, so each side opens what
 * the other sealed. The server also signs what it seals (SHA256withRSA over the sealed text).
 * Sealed layout, in Base64: wrapped key length (2 bytes), wrapped key, IV (12 bytes), cipher text.
 */
public class Codec {
    public static final JULLogger logger = JUL.getLogger("Codec");
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/GCM/NoPadding";
    private static final String SIGNATURE = "SHA256withRSA";

    public static String seal(Key rsaKey, String text) throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey aesKey = generator.generateKey();
        Cipher rsa = Cipher.getInstance(RSA);
        rsa.init(Cipher.ENCRYPT_MODE, rsaKey);
        byte[] wrapped = rsa.doFinal(aesKey.getEncoded());
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance(AES);
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
        byte[] body = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
        ByteBuffer out = ByteBuffer.allocate(2 + wrapped.length + iv.length + body.length);
        out.putShort((short) wrapped.length).put(wrapped).put(iv).put(body);
        return Base64.encodeToString(out.array(), Base64.NO_WRAP);
    }

    public static String open(Key rsaKey, String sealed) throws GeneralSecurityException {
        byte[] wrapped, iv = new byte[12], body;
        try {
            ByteBuffer in = ByteBuffer.wrap(Base64.decode(sealed, Base64.NO_WRAP));
            wrapped = new byte[in.getShort()];
            in.get(wrapped).get(iv);
            body = new byte[in.remaining()];
            in.get(body);
        } catch (IllegalArgumentException | BufferUnderflowException e) {
            throw new GeneralSecurityException("malformed sealed text", e);
        }
        Cipher rsa = Cipher.getInstance(RSA);
        rsa.init(Cipher.DECRYPT_MODE, rsaKey);
        Cipher aes = Cipher.getInstance(AES);
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(wrapped), "AES"), new GCMParameterSpec(128, iv));
        return new String(aes.doFinal(body), StandardCharsets.UTF_8);
    }

    public static String sign(PrivateKey key, String text) throws GeneralSecurityException {
        Signature signer = Signature.getInstance(SIGNATURE);
        signer.initSign(key);
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    static boolean verify(PublicKey key, String text, String signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance(SIGNATURE);
        verifier.initVerify(key);
        verifier.update(text.getBytes(StandardCharsets.UTF_8));
        try {
            return verifier.verify(Base64.decode(signature, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The game's side: the public key (X.509, Base64) the game was given, set once for the cloud
     * archive, achievements and rankings alike.
     */
    public static class Encoder {
        private static volatile String publicKey;

        public static void setPublicKey(String key) {
            publicKey = key;
        }

        public static boolean isReady() {
            return !TextUtils.isEmpty(publicKey);
        }

        public static String encrypt(String text) throws GeneralSecurityException {
            return seal(key(), text);
        }

        public static SignedCipher cipher() throws GeneralSecurityException {
            return new SignedCipher(key());
        }

        private static PublicKey key() throws GeneralSecurityException {
            if (!isReady()) {
                throw new InvalidKeyException("no public key");
            }
            try {
                return KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            } catch (IllegalArgumentException e) {
                throw new InvalidKeyException("public key is not Base64", e);
            }
        }
    }
}
