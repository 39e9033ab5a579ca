/*
 * Stand-in for the builder base of the lite protobuf runtime (as obfuscated in the merged code):
 * b is the message being built, d() copies it before a change once it has been built, b() builds.
 */
package com.google.protobuf;

public abstract class X0_2 {
    public L1_2 b;
    private boolean built;

    protected X0_2(L1_2 message) {
        this.b = message;
    }

    protected abstract L1_2 copy(L1_2 message);

    public void d() {
        if (built) {
            b = copy(b);
            built = false;
        }
    }

    public L1_2 b() {
        built = true;
        return b;
    }
}
