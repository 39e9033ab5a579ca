package app.menuwidget

import android.view.MenuItem
import app.menu.MenuEntry
import app.menu.MenuModel

/** Told when the pointer enters a menu item and when it leaves one. */
interface ItemHoverListener {
    fun scheduleNextItem(menu: MenuModel?, item: MenuEntry?)

    fun onMenuItemDismissed(menu: MenuModel?, item: MenuItem?)
}
