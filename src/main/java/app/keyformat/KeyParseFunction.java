package app.keyformat;

import app.keys.CryptoKey;

import java.security.GeneralSecurityException;

/**
 * Turns a serialized key into a key object.
 */
public interface KeyParseFunction {
    CryptoKey parseKey(ReplyCallback serialization) throws GeneralSecurityException;
}
