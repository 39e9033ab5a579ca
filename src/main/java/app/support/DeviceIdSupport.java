/*
 * Set parameters, keyBytes and optionally idRequirement, then call the build method that matches
 * the parameter type. That method casts parameters, takes its key size and prefix variant, and
 * passes them to the shared build, which checks them and assembles the key.
 */
package app.support;

import app.aead.AesEaxParams;
import app.aead.AesGcmParams;
import app.aead.AesGcmSivParams;
import app.aead.PrefixVariant;
import app.keys.CryptoKey;
import app.wrap.ValueWrapper;

import java.security.GeneralSecurityException;

/**
 * Builds a one-key AEAD key (kind 3 EAX, 4 GCM, 5 GCM-SIV) from its parameters, key bytes and id
 * requirement; the key bytes must have the size the parameters name.
 */
public final class DeviceIdSupport {
    public final int kind;
    public Object parameters;
    public ValueWrapper keyBytes;
    public Integer idRequirement;

    public DeviceIdSupport(int kind) {
        this.kind = kind;
    }

    public CryptoKey buildEaxKey() throws GeneralSecurityException {
        // A parameters object of another type throws ClassCastException here, before any check in
        // build runs.
        AesEaxParams params = (AesEaxParams) parameters;
        // When parameters is null, the 0 and null passed here are never used, because build
        // rejects missing parameters before it compares sizes.
        return build(params == null ? 0 : params.keySize, params == null ? null : params.variant);
    }

    public CryptoKey buildGcmKey() throws GeneralSecurityException {
        AesGcmParams params = (AesGcmParams) parameters;
        return build(params == null ? 0 : params.keySize, params == null ? null : params.variant);
    }

    public CryptoKey buildGcmSivKey() throws GeneralSecurityException {
        AesGcmSivParams params = (AesGcmSivParams) parameters;
        return build(params == null ? 0 : params.keySize, params == null ? null : params.variant);
    }

    private CryptoKey build(int keySize, PrefixVariant variant) throws GeneralSecurityException {
        if (parameters == null) {
            throw new GeneralSecurityException("Cannot build without parameters");
        }
        if (keyBytes == null) {
            throw new GeneralSecurityException("Cannot build without key material");
        }
        // For example, parameters that name a 16-byte key, given 32 bytes of material, throw here.
        if (keyBytes.size() != keySize) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        return new CryptoKey(parameters, variant, idRequirement, keyBytes);
    }
}
