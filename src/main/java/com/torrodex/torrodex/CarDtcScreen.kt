/*
 * Shows the stored trouble codes from ObdCarData as a list on the car display and redraws it when
 * the shared data reports a change in codes. The listener is attached only between onStart and
 * onStop. Each invalidate makes the host call onGetTemplate again, which reads ObdCarData.dtcs
 * afresh and rebuilds the whole list.
 */
package com.torrodex.torrodex

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class CarDtcScreen(carContext: CarContext) : Screen(carContext), DefaultLifecycleObserver {

    /**
     * Observing its own lifecycle is what makes onStart and onStop below run; without it the
     * listener would never be attached.
     */
    init { lifecycle.addObserver(this) }

    private val dataListener = object : ObdCarData.Listener {
        // Only code changes redraw this screen; value updates are not overridden here, so they do
        // not trigger invalidate.
        override fun onDtcs() = invalidate()
    }

    /**
     * The listener is added here and removed in onStop, so updates cause redraws only while the
     * screen is started.
     */
    override fun onStart(owner: LifecycleOwner)  { ObdCarData.addListener(dataListener) }
    override fun onStop(owner: LifecycleOwner)   { ObdCarData.removeListener(dataListener) }

    override fun onGetTemplate(): Template {
        // Read into a local so the emptiness check, the rows and the title count all use one
        // reference.
        val dtcs = ObdCarData.dtcs

        val listBuilder = ItemList.Builder()

        if (dtcs.isEmpty()) {
            listBuilder.addItem(
                Row.Builder()
                    .setTitle("Arıza kodu yok")
                    .addText("Telefonda \"Kodları Oku\" ile tarayın")
                    .setImage(
                        CarIcons.tinted(
                            carContext,
                            R.drawable.ic_aa_info, CarColor.GREEN),
                        4)
                    .build()
            )
        } else {
            // At most six rows are shown, but the title still counts every code: 9 codes give 6
            // rows and a title ending in "(9)". Each string is split on the first " — " only, so
            // "P0301 — a — b" gives title "P0301" and text "a — b". A string with no separator
            // becomes the title, with empty text.
            dtcs.take(6).forEach { dtc ->
                val parts = dtc.split(" — ", limit = 2)
                listBuilder.addItem(
                    Row.Builder()
                        .setTitle(parts[0])
                        .addText(if (parts.size > 1) parts[1] else "")
                        .setImage(
                            CarIcons.tinted(
                                carContext,
                                R.drawable.ic_aa_warning, CarColor.RED),
                            4)
                        .build()
                )
            }
        }

        // The count is appended only when there are codes, so the empty case shows the bare title.
        val title = if (dtcs.isEmpty()) "Arıza Kodları"
        else "Arıza Kodları (${dtcs.size})"

        return ListTemplate.Builder()
            .setSingleList(listBuilder.build())
            .setTitle(title)
            .setHeaderAction(Action.BACK)
            .build()
    }
}
