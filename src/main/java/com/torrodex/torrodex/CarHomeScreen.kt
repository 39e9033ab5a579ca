/*
 * Builds the top-level grid of the car UI from the shared ObdCarData state. Each tile's click
 * pushes a detail screen onto the screen stack, and that screen's back action returns here. While
 * started, the screen listens for both value and trouble-code updates. Each update calls
 * invalidate, so the host calls onGetTemplate again and all three tiles are rebuilt from fresh
 * reads.
 */
package com.torrodex.torrodex

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ItemList
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Home screen with an overview: connection status + three quick actions.
 */
class CarHomeScreen(carContext: CarContext) : Screen(carContext), DefaultLifecycleObserver {

    /**
     * Required for onStart and onStop to be called, which attach and detach the data listener.
     */
    init { lifecycle.addObserver(this) }

    private val dataListener = object : ObdCarData.Listener {
        // Both kinds of update redraw this screen, because its tiles show live-value and code
        // counts.
        override fun onValues() = invalidate()
        override fun onDtcs()   = invalidate()
    }

    override fun onStart(owner: LifecycleOwner)  { ObdCarData.addListener(dataListener) }
    override fun onStop(owner: LifecycleOwner)   { ObdCarData.removeListener(dataListener) }

    override fun onGetTemplate(): Template {
        // The three values are read once per render, and every tile text and tint below derives
        // from them.
        val connected = ObdCarData.connected
        val liveCount = ObdCarData.values.size
        val dtcCount  = ObdCarData.dtcs.size

        val gridBuilder = ItemList.Builder()

        gridBuilder.addItem(
            GridItem.Builder()
                .setTitle("Canlı Veri")
                .setText(if (connected && liveCount > 0) "$liveCount ölçüm akıyor" else "Bağlantı bekleniyor")
                .setImage(
                    CarIcons.tinted(
                        carContext,
                        R.drawable.ic_aa_gauge,
                        if (connected) CarColor.BLUE else CarColor.DEFAULT),
                    1)
                .setOnClickListener { screenManager.push(ObdCarScreen(carContext)) }
                .build()
        )

        gridBuilder.addItem(
            GridItem.Builder()
                .setTitle("Arıza Kodları")
                .setText(if (dtcCount > 0) "$dtcCount kod bulundu" else "Kayıt yok")
                .setImage(
                    CarIcons.tinted(
                        carContext,
                        R.drawable.ic_aa_warning,
                        if (dtcCount > 0) CarColor.RED else CarColor.GREEN),
                    1)
                .setOnClickListener { screenManager.push(CarDtcScreen(carContext)) }
                .build()
        )

        gridBuilder.addItem(
            GridItem.Builder()
                .setTitle("Araç Durumu")
                .setText(if (connected) "Bağlı" else "Bağlı değil")
                .setImage(
                    CarIcons.tinted(
                        carContext,
                        R.drawable.ic_aa_info,
                        if (connected) CarColor.GREEN else CarColor.DEFAULT),
                    1)
                .setOnClickListener { screenManager.push(CarInfoScreen(carContext)) }
                .build()
        )

        // APP_ICON marks this as the root screen; the pushed screens use BACK instead.
        return GridTemplate.Builder()
            .setSingleList(gridBuilder.build())
            .setTitle("TorroDex")
            .setHeaderAction(Action.APP_ICON)
            .build()
    }
}
