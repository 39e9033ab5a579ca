package app.signature;

import M6.p_2;

import java.util.HashMap;

public abstract class SignatureTypes {
    public static void registerTypeA(HashMap map, p_2 oid) {
        // A key already present is replaced by the new SignatureType.
        map.put(oid, new SignatureType(20));
    }

    public static void registerTypeB(HashMap map, p_2 oid) {
        map.put(oid, new SignatureType(21));
    }
}
