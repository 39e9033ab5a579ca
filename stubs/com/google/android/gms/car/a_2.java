/*
 * Stand-in for the Android Auto projection SDK's proxy factory (not served on Maven Central; its
 * short name as the tree calls it), part of a plain stand-in for the projection host: a(context)
 * makes a CarActivityServiceProxy.
 */
package com.google.android.gms.car;

import android.content.Context;

public class a_2 {
    public CarActivityServiceProxy a(Context context) {
        return new CarActivityServiceProxy();
    }
}
