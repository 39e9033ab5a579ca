package app.menuwidget

import app.menu.MenuModel
import app.menu.PresenterCallback

/** Presents a menu's overflow items and reports to its callback. */
class OverflowPresenter(val menu: MenuModel?, val callback: PresenterCallback?)
