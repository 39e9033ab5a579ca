package app.appbar

import android.view.Window

/** Gives a toolbar's unhandled item clicks to its action bar's window callback. */
class ToolbarMenuClickHandler(val actionBar: ActionBar) {
    class ActionBar(val windowCallback: Window.Callback)
}
