package app.menu

/** Told when a presenter opens a submenu (true: handled) and when a menu shows or closes. */
interface PresenterCallback {
    fun isMenuHandled(menu: MenuModel?): Boolean

    fun onMenuVisibilityChanged(menu: MenuModel?, isVisible: Boolean)
}
