package app.aead;

/**
 * Parameters of an AES-GCM-SIV key: key size in bytes and the variant.
 */
public final class AesGcmSivParams {
    public final int keySize;
    public final PrefixVariant variant;

    public AesGcmSivParams(int keySize, PrefixVariant variant) {
        this.keySize = keySize;
        this.variant = variant;
    }
}
