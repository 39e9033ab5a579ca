package app.menu

import android.view.MenuItem

/** A menu opened from an item of its parent menu; its root is the parent's root. */
class SubMenuModel(val parentMenu: MenuModel, val item: MenuItem) : MenuModel() {
    override fun getRootMenu(): MenuModel = parentMenu.getRootMenu()
}
