package app.aead;

/**
 * Parameters of an AES-GCM key: key, IV and tag sizes in bytes, and the variant.
 */
public final class AesGcmParams {
    public final int keySize;
    public final int ivSize;
    public final int tagSize;
    public final PrefixVariant variant;

    public AesGcmParams(int keySize, int ivSize, int tagSize, PrefixVariant variant) {
        this.keySize = keySize;
        this.ivSize = ivSize;
        this.tagSize = tagSize;
        this.variant = variant;
    }
}
