package app.menu

import android.os.Handler

/** A popup that shows a menu and the submenus opened from it, in showing order. */
class CascadingPopup(val handler: Handler) {
    val showingMenus = ArrayList<CascadingEntry>()
}
