package app.menuwidget

import androidx.appcompat.widget.Toolbar

/** Passes a toolbar menu's item clicks to the toolbar. */
class ToolbarMenuClickRelay(val toolbar: Toolbar)
