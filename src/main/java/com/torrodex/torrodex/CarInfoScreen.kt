/*
 * Shows the connection state, the live-metric count and the trouble-code count as three rows of a
 * single pane, reading ObdCarData on every render. It follows the same lifecycle pattern as the
 * other car screens. It observes its own lifecycle, attaches the listener in onStart and detaches
 * it in onStop. It calls invalidate on value or code updates, so the host asks onGetTemplate for a
 * rebuilt pane.
 */
package com.torrodex.torrodex

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class CarInfoScreen(carContext: CarContext) : Screen(carContext), DefaultLifecycleObserver {

    /**
     * Without this observer registration, onStart and onStop never run and the pane would not
     * refresh.
     */
    init { lifecycle.addObserver(this) }

    private val dataListener = object : ObdCarData.Listener {
        override fun onValues() = invalidate()
        override fun onDtcs()   = invalidate()
    }

    override fun onStart(owner: LifecycleOwner)  { ObdCarData.addListener(dataListener) }
    override fun onStop(owner: LifecycleOwner)   { ObdCarData.removeListener(dataListener) }

    override fun onGetTemplate(): Template {
        val connected = ObdCarData.connected
        // Unlike the home grid, the live row checks only this count and not connected, so a
        // nonzero count reads as flowing even while disconnected.
        val liveCount = ObdCarData.values.size
        val dtcCount  = ObdCarData.dtcs.size

        // The pane has exactly three fixed rows. The car icon is green only when connected, the
        // gauge is always blue, and the warning is red only when codes exist.
        val statusPane = Pane.Builder()
            .addRow(
                Row.Builder()
                    .setTitle("Bağlantı")
                    .addText(if (connected) "OBD adaptörüne bağlı" else "Bağlı değil")
                    .setImage(
                        CarIcons.tinted(
                            carContext,
                            R.drawable.ic_aa_car, if (connected) CarColor.GREEN else CarColor.DEFAULT),
                        4)
                    .build()
            )
            .addRow(
                Row.Builder()
                    .setTitle("Canlı Ölçüm")
                    .addText(if (liveCount > 0) "$liveCount metrik akıyor" else "Veri yok")
                    .setImage(
                        CarIcons.tinted(
                            carContext,
                            R.drawable.ic_aa_gauge, CarColor.BLUE),
                        4)
                    .build()
            )
            .addRow(
                Row.Builder()
                    .setTitle("Arıza Kodu")
                    .addText(if (dtcCount > 0) "$dtcCount kod kayıtlı" else "Kayıt yok")
                    .setImage(
                        CarIcons.tinted(
                            carContext,
                            R.drawable.ic_aa_warning, if (dtcCount > 0) CarColor.RED else CarColor.GREEN),
                        4)
                    .build()
            )
            .build()

        // BACK pops this screen off the stack, returning to the home grid that pushed it.
        return PaneTemplate.Builder(statusPane)
            .setTitle("Araç Durumu")
            .setHeaderAction(Action.BACK)
            .build()
    }
}
