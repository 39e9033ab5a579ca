/*
 * Stand-in for a message base of the lite protobuf runtime (as obfuscated in the merged code):
 * a message that can write itself out as bytes.
 */
package com.google.protobuf;

public abstract class L1_2 {
    public abstract byte[] toByteArray();
}
