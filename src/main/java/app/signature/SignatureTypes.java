/*
 * Adds entries keyed by object identifier to a caller-supplied map, each holding a new
 * SignatureType with a fixed code.
 */
package app.signature;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.util.HashMap;

public abstract class SignatureTypes {
    /**
     * HashMap.put replaces any earlier entry stored under an equal oid.
     */
    public static void registerTypeA(HashMap map, ASN1ObjectIdentifier oid) {
        map.put(oid, new SignatureType(20));
    }

    public static void registerTypeB(HashMap map, ASN1ObjectIdentifier oid) {
        map.put(oid, new SignatureType(21));
    }
}
