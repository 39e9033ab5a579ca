package app.menu

/** One menu shown by a cascading popup. */
class CascadingEntry(val menu: MenuModel)
