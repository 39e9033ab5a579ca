/*
 * Stand-in for appcompat's Toolbar (not on this build's class path), with the short field names
 * the tree reads: P0 the menu host that offers item clicks to its providers first, R0 the item
 * click listener.
 */
package androidx.appcompat.widget

import androidx.core.view.MenuHostHelper

class Toolbar(@JvmField val P0: MenuHostHelper) {
    @JvmField
    var R0: Any? = null
}
