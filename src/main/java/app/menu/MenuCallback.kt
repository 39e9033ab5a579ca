package app.menu

import android.view.MenuItem

/** Told when a menu's item is selected and when the menu closes. */
interface MenuCallback {
    fun dispatchMenuItemSelected(menu: MenuModel?, item: MenuItem): Boolean

    fun onMenuClosing(menu: MenuModel?)
}
