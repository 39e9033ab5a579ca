/*
 * Maps a Tink proto HashType to the app's own HashType with a switch that has one case per SHA
 * variant; the private constructor leaves only the static method.
 */
package app.aead;

import java.security.GeneralSecurityException;

/**
 * Maps the hash type of a key proto to the parameters' hash type.
 */
public final class HashTypeConverter {
    private HashTypeConverter() {
    }

    public static HashType toHashType(com.google.crypto.tink.proto.HashType hash) throws GeneralSecurityException {
        switch (hash) {
            case SHA1:
                return HashType.SHA1;
            case SHA224:
                return HashType.SHA224;
            case SHA256:
                return HashType.SHA256;
            case SHA384:
                return HashType.SHA384;
            case SHA512:
                return HashType.SHA512;
            // Any other proto value is refused, and the message names it by its number.
            default:
                throw new GeneralSecurityException("Unable to parse HashType: " + hash.getNumber());
        }
    }
}
