package app.aead;

import app.bytes.ByteSequence;

import java.security.GeneralSecurityException;

/**
 * How an AEAD key marks its ciphertexts: TINK puts 0x01 and the key id in front, CRUNCHY 0x00 and
 * the key id, NO_PREFIX nothing.
 */
public enum PrefixVariant {
    AES_CTR_HMAC_TINK(1), AES_CTR_HMAC_CRUNCHY(0), AES_CTR_HMAC_NO_PREFIX(-1),
    AES_EAX_TINK(1), AES_EAX_CRUNCHY(0), AES_EAX_NO_PREFIX(-1),
    AES_GCM_TINK(1), AES_GCM_CRUNCHY(0), AES_GCM_NO_PREFIX(-1),
    AES_GCM_SIV_TINK(1), AES_GCM_SIV_CRUNCHY(0), AES_GCM_SIV_NO_PREFIX(-1),
    CHACHA20_POLY1305_TINK(1), CHACHA20_POLY1305_CRUNCHY(0), CHACHA20_POLY1305_NO_PREFIX(-1),
    XCHACHA20_POLY1305_TINK(1), XCHACHA20_POLY1305_CRUNCHY(0), XCHACHA20_POLY1305_NO_PREFIX(-1);

    /** First byte of the output prefix, or -1 for no prefix. */
    public final int prefixByte;

    PrefixVariant(int prefixByte) {
        this.prefixByte = prefixByte;
    }

    /**
     * The output prefix of a key with this id: a variant with a prefix needs an id, one without
     * refuses it.
     */
    public ByteSequence outputPrefix(Integer idRequirement) throws GeneralSecurityException {
        if (prefixByte < 0) {
            if (idRequirement != null) {
                throw new GeneralSecurityException("A key of variant " + this + " takes no id requirement");
            }
            return ByteSequence.copyOf(new byte[0]);
        }
        if (idRequirement == null) {
            throw new GeneralSecurityException("A key of variant " + this + " needs an id requirement");
        }
        int id = idRequirement;
        return ByteSequence.copyOf(new byte[] {(byte) prefixByte, (byte) (id >>> 24), (byte) (id >>> 16), (byte) (id >>> 8), (byte) id});
    }
}
