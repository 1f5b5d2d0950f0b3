package cn.m4399.operate;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

/**
 * Reads a server reply: checks its signature, then opens it, both with the game's public key.
 */
public class SignedCipher {
    private final PublicKey key;

    SignedCipher(PublicKey key) {
        this.key = key;
    }

    public boolean verify(String payload, String signature) throws GeneralSecurityException {
        return Codec.verify(key, payload, signature);
    }

    public String decrypt(String payload) throws GeneralSecurityException {
        return Codec.open(key, payload);
    }
}
