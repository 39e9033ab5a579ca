package app.transport

import app.menu.CascadingEntry
import app.menu.MenuEntry
import app.menu.MenuModel

/**
 * A delayed step of a menu popup. Kind 4, the hover step: the menu shown after the hovered one
 * closes, and the hovered item's action runs with flag 4 (keep the menu open).
 */
class PendingRunnable(val kind: Int, val owner: Any?, val next: Any?, val item: Any?, val menu: Any?) : Runnable {
    override fun run() {
        (next as CascadingEntry?)?.menu?.close(false)
        val entry = item as MenuEntry? ?: return
        (menu as MenuModel).performItemAction(entry, 4)
    }
}
