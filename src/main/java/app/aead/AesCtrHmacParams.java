package app.aead;

import app.keys.CryptoKey;
import app.wrap.ValueWrapper;

import java.security.GeneralSecurityException;

/**
 * Parameters of an AES-CTR-HMAC AEAD key: AES and HMAC key sizes, tag size (bytes), variant and
 * HMAC hash.
 */
public final class AesCtrHmacParams {
    public final int aesKeySize;
    public final int hmacKeySize;
    public final int tagSize;
    public final PrefixVariant variant;
    public final HashType hashType;

    public AesCtrHmacParams(int aesKeySize, int hmacKeySize, int tagSize, PrefixVariant variant, HashType hashType) {
        this.aesKeySize = aesKeySize;
        this.hmacKeySize = hmacKeySize;
        this.tagSize = tagSize;
        this.variant = variant;
        this.hashType = hashType;
    }

    /**
     * The key of these parameters: each key's size must be the one the parameters name.
     */
    public CryptoKey newKey(ValueWrapper aesKeyBytes, ValueWrapper hmacKeyBytes, Integer idRequirement) throws GeneralSecurityException {
        if (aesKeyBytes == null || hmacKeyBytes == null) {
            throw new GeneralSecurityException("Cannot build without key material");
        }
        if (aesKeyBytes.size() != aesKeySize) {
            throw new GeneralSecurityException("AES key size mismatch");
        }
        if (hmacKeyBytes.size() != hmacKeySize) {
            throw new GeneralSecurityException("HMAC key size mismatch");
        }
        return new CryptoKey(this, variant, idRequirement, aesKeyBytes, hmacKeyBytes);
    }
}
