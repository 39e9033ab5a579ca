package app.aead;

/**
 * The hash function of an HMAC.
 */
public enum HashType {
    SHA1, SHA224, SHA256, SHA384, SHA512
}
