package com.torrodex.torrodex

import android.content.Intent
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.serialization.Bundleable
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the car host for SzkCarAppService under Robolectric. It takes the OBD values and
 * codes of the file that -Dobd names (samples/obd.txt by default), binds the service, opens the
 * session's first screen, prints its template, then follows each tile to its screen and prints it.
 */
@RunWith(RobolectricTestRunner::class)
class CarHost {
    @Test
    fun start() {
        feed(File(System.getProperty("obd") ?: "samples/obd.txt"))
        val service = Robolectric.setupService(SzkCarAppService::class.java)
        val carContext = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
        SessionController(service.onCreateSession(), carContext, Intent())
            .moveToState(Lifecycle.State.RESUMED)
        val screens = carContext.getCarService(TestScreenManager::class.java)
        val home = screens.top.onGetTemplate() as GridTemplate
        println(describe(home))
        home.singleList!!.items.forEach { item ->
            (item as GridItem).onClickDelegate!!.sendClick(Done)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            println(describe(screens.top.onGetTemplate()))
        }
    }

    object Done : OnDoneCallback {
        override fun onSuccess(response: Bundleable?) = Unit
        override fun onFailure(response: Bundleable) = Unit
    }

    companion object {
        /** Puts the file's values and codes into ObdCarData, as the phone side does. */
        fun feed(file: File) {
            val values = linkedMapOf<String, String>()
            val dtcs = arrayListOf<String>()
            var connected = false
            file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                val (key, value) = line.split(":", limit = 2).map { it.trim() }
                when (key) {
                    "connected" -> connected = value.toBoolean()
                    "dtc" -> dtcs += value
                    else -> values[key] = value
                }
            }
            ObdCarData.update(values, connected)
            ObdCarData.updateDtcs(dtcs)
        }

        /** A template as text: its title, then a line an item with its texts and icon tint. */
        fun describe(template: Template): String = buildString {
            fun row(title: Any?, texts: List<Any?>, tint: Any?) =
                append("  ").append(title).append(texts.joinToString("") { " | $it" })
                    .append("  [").append(tint).append("]\n")
            when (template) {
                is GridTemplate -> {
                    append("== ").append(template.title).append(" (grid)\n")
                    template.singleList!!.items.map { it as GridItem }
                        .forEach { row(it.title, listOf(it.text), it.image?.tint) }
                }
                is ListTemplate -> {
                    append("== ").append(template.title).append(" (list)\n")
                    template.singleList!!.items.map { it as Row }
                        .forEach { row(it.title, it.texts, it.image?.tint) }
                }
                is PaneTemplate -> {
                    append("== ").append(template.title).append(" (pane)\n")
                    template.pane.rows.forEach { row(it.title, it.texts, it.image?.tint) }
                }
                else -> append(template).append('\n')
            }
        }
    }
}
