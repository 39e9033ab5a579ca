package app.menu

/** A menu: closing it closes the menus opened from it; actions lists the items performed, in order. */
open class MenuModel {
    var isOpen = true
        private set

    val actions = ArrayList<MenuEntry>()

    open fun getRootMenu(): MenuModel = this

    open fun close(allMenusAreClosing: Boolean) {
        isOpen = false
    }

    fun performItemAction(item: MenuEntry, flags: Int): Boolean {
        actions.add(item)
        return true
    }
}
