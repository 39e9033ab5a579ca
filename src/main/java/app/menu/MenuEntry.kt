package app.menu

/** An item of a menu. */
class MenuEntry(val title: CharSequence)
