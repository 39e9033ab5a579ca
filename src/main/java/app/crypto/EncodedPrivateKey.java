package app.crypto;

import M6.K_2;
import M6.P_2;
import M6.Y_2;
import M6.b0_2;
import M6.g_2;
import M6.l_2;
import M6.m_2;
import M6.t_2;
import M6.w_2;

import java.math.BigInteger;

import a9.a_2;

import k7.f_2;

/**
 * An ASN.1 sequence holding a private key: a version, the key bytes padded
 * to the key size, and two tagged fields [0] and [1].
 */
public final class EncodedPrivateKey extends m_2 {

    public final w_2 sequence;

    public EncodedPrivateKey(w_2 sequence) {
        this.sequence = sequence;
    }

    public EncodedPrivateKey(int keyBits, BigInteger key, P_2 parameters, f_2 publicKey) {
        // Pads to whole bytes, rounding up: 255 bits gives 32 bytes, 257 bits gives 33.
        byte[] data = a_2.b(key, (keyBits + 7) / 8);
        // Four elements in fixed order: version, key bytes, tag 0, tag 1.
        g_2 vector = new g_2(4);
        vector.a(l_2.f);
        vector.a(new Y_2(data, 0));
        vector.a(new K_2(true, 0, publicKey, 1));
        vector.a(new K_2(true, 1, parameters, 1));
        b0_2 encoded = new b0_2(vector, 0);
        encoded.c = -1;
        sequence = encoded;
    }

    @Override
    public t_2 f() {
        return sequence;
    }
}
