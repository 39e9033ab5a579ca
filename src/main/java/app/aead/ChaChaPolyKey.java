/*
 * Makes ChaCha20-Poly1305 keys through create, which checks the length before the private
 * constructor hands the variant and key material up to CryptoKey; because the constructor is
 * private, create is the only way to get one.
 */
package app.aead;

import app.keys.CryptoKey;
import app.wrap.ValueWrapper;

import java.security.GeneralSecurityException;

/**
 * A ChaCha20-Poly1305 key: 32 bytes; its parameters are the variant alone.
 */
public final class ChaChaPolyKey extends CryptoKey {
    private ChaChaPolyKey(PrefixVariant variant, ValueWrapper keyBytes, Integer idRequirement) throws GeneralSecurityException {
        super(variant, variant, idRequirement, keyBytes);
    }

    public static ChaChaPolyKey create(PrefixVariant variant, ValueWrapper keyBytes, Integer idRequirement) throws GeneralSecurityException {
        // A null keyBytes throws a NullPointerException here.
        if (keyBytes.size() != 32) {
            throw new GeneralSecurityException("ChaCha20Poly1305 key must be 32 bytes, not " + keyBytes.size());
        }
        return new ChaChaPolyKey(variant, keyBytes, idRequirement);
    }
}
