/*
 * Shows a car-host list of six fixed metrics, with each row titled by the current value from
 * ObdCarData and subtitled by its label. The screen observes its own lifecycle, so it listens to
 * ObdCarData only between start and stop. Each value update calls invalidate, which makes the host
 * call onGetTemplate again and rebuild the rows from the latest values.
 */
package com.torrodex.torrodex

import androidx.annotation.DrawableRes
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

class ObdCarScreen(
    carContext: CarContext,
) : Screen(carContext), DefaultLifecycleObserver {
    data class Metric(val label: String, @param:DrawableRes val iconRes: Int, val color: CarColor)

    /**
     * Labels double as keys into ObdCarData.values, so they must match the producer's keys exactly
     * or the row shows a dash.
     */
    private val metrics = listOf(
        Metric("Devir", R.drawable.ic_aa_gauge, CarColor.YELLOW),
        Metric("Hız", R.drawable.ic_aa_car, CarColor.BLUE),
        Metric("Soğutma", R.drawable.ic_aa_temp, CarColor.RED),
        Metric("Motor Yükü", R.drawable.ic_aa_load, CarColor.GREEN),
        Metric("Gaz Kelebeği", R.drawable.ic_aa_throttle, CarColor.GREEN),
        Metric("Güç", R.drawable.ic_aa_bolt, CarColor.YELLOW),
    )

    private val dataListener = object : ObdCarData.Listener {
        /**
         * Only value updates refresh the screen; DTC updates keep the default no-op.
         */
        override fun onValues() = invalidate()
    }

    /**
     * Registering in init ensures onStart and onStop fire for this screen's lifecycle.
     */
    init {
        lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        ObdCarData.addListener(dataListener)
    }

    override fun onStop(owner: LifecycleOwner) {
        ObdCarData.removeListener(dataListener)
    }

    override fun onGetTemplate(): Template {
        val list = ItemList.Builder()
        metrics.forEach { metric ->
            val value = ObdCarData.values[metric.label] ?: "—"
            // The value is the title and the label is secondary text, so the reading is the
            // prominent line.
            val row = Row.Builder()
                .setTitle(value)
                .addText(metric.label)
                .setImage(
                    CarIcons.tinted(carContext, metric.iconRes, metric.color),
                    4,
                )
                .build()
            list.addItem(row)
        }
        return ListTemplate.Builder()
            .setTitle("Canlı Veri")
            .setHeaderAction(Action.BACK)
            .setSingleList(list.build())
            .build()
    }
}
