package com.torrodex.torrodex

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session

/**
 * One car host connection; its first screen is the home grid.
 */
class SzkSession : Session() {
    override fun onCreateScreen(intent: Intent): Screen = CarHomeScreen(carContext)
}
