/*
 * Stand-in for appcompat's ActionMenuView (not on this build's class path), with the short field
 * names the tree reads: J0 the item click listener, E0 the menu callback.
 */
package androidx.appcompat.widget

import app.menu.MenuCallback

class ActionMenuView {
    @JvmField
    var J0: Any? = null

    @JvmField
    var E0: MenuCallback? = null
}
