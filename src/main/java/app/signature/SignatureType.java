package app.signature;

import M6.b_2;
import M6.q_2;
import M6.t_2;
import M6.w_2;
import j8.EncodedSignature;
import j8.SignatureAlgorithm;
import p8.DecodedSignature;
import p8.SignatureScheme;

public final class SignatureType {
    public final int type;

    public SignatureType(int i) {
        this.type = i;
    }

    // The data is either a sequence of two octet strings or a single octet string;
    // anything unparseable is passed on as the raw bytes.
    public static EncodedSignature decodeSignature(SignatureAlgorithm algorithm, b_2 encodable) {
        // No Exception from parsing or element access escapes; every failure yields the raw bytes
        // instead.
        try {
            t_2 primitive = t_2.t(encodable.z());
            // A sequence gives a two-part signature; any other primitive becomes one value.
            if (primitive instanceof w_2) {
                w_2 sequence = w_2.y(primitive);
                return new EncodedSignature(algorithm, q_2.w(sequence.z(0)).a, q_2.w(sequence.z(1)).a);
            }
            return new EncodedSignature(algorithm, q_2.w(primitive).a);
        } catch (Exception e) {
            // The fallback re-reads encodable.z(), not the parsed primitive.
            return new EncodedSignature(algorithm, encodable.z());
        }
    }

    /**
     * Mirrors decodeSignature's parsing and fallback; keep both paths in step.
     */
    public static DecodedSignature decodeSignatureResult(SignatureScheme signatureScheme, b_2 encodable) {
        try {
            t_2 primitive = t_2.t(encodable.z());
            if (primitive instanceof w_2) {
                w_2 sequence = w_2.y(primitive);
                return new DecodedSignature(signatureScheme, q_2.w(sequence.z(0)).a, q_2.w(sequence.z(1)).a);
            }
            return new DecodedSignature(signatureScheme, q_2.w(primitive).a);
        } catch (Exception e) {
            return new DecodedSignature(signatureScheme, encodable.z());
        }
    }
}
