package app.keys;

import app.aead.PrefixVariant;
import app.bytes.ByteSequence;
import app.wrap.ValueWrapper;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

/**
 * A key: its parameters, its key material, the id its ciphertexts carry (null for none) and the
 * output prefix that follows from the variant and that id.
 */
public class CryptoKey {
    public final Object parameters;
    public final List<ValueWrapper> keyBytes;
    public final Integer idRequirement;
    public final ByteSequence outputPrefix;

    public CryptoKey(Object parameters, PrefixVariant variant, Integer idRequirement, ValueWrapper... keyBytes) throws GeneralSecurityException {
        this.parameters = parameters;
        this.keyBytes = Arrays.asList(keyBytes);
        this.idRequirement = idRequirement;
        this.outputPrefix = variant.outputPrefix(idRequirement);
    }
}
