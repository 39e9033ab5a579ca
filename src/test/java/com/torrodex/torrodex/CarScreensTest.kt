/*
 * Tests the car app screens (home grid, live metric list, fault code list and status pane) against
 * the shared ObdCarData state, under Robolectric. Each test sets that state through
 * ObdCarData.update and ObdCarData.updateDtcs. It then reads templates back through onGetTemplate
 * and compares row text, tile text and tile tints. The home screen test drives a whole SzkSession
 * through TestScreenManager and follows each tile's click. The last test counts the templates that
 * ScreenController records, so it can tell when a screen rebuilds.
 */
package com.torrodex.torrodex

import android.content.Intent
import android.os.Looper
import androidx.car.app.model.CarColor
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarScreensTest {
    /**
     * A new car context is made for each test, so screens from one test never see another test's
     * context.
     */
    private lateinit var carContext: TestCarContext

    @Before
    fun setUp() {
        carContext = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
        // ObdCarData is reached statically and so keeps its state across tests. Clearing the
        // values, the connection flag and the codes here gives every test the same empty start.
        ObdCarData.update(emptyMap(), false)
        ObdCarData.updateDtcs(emptyList())
    }

    /**
     * A ListTemplate's items are cast to Row. Any template that is not a ListTemplate is taken to
     * be a PaneTemplate, so any other template type throws ClassCastException.
     */
    private fun rows(template: Any) = when (template) {
        is ListTemplate -> template.singleList!!.items.map { it as Row }
        else -> (template as PaneTemplate).pane.rows
    }

    /**
     * Joins the title and every text with "|". For example, title "820 rpm" with text "Devir"
     * gives "820 rpm|Devir", and a row with no texts gives "U0100|".
     */
    private fun Row.line() = "$title|${texts.joinToString("|")}"

    @Test
    fun homeGridFollowsTheDataAndEachTileOpensItsScreen() {
        // Moving the session to RESUMED leaves its first screen on top of the TestScreenManager,
        // and the rest of the test reads that screen.
        SessionController(SzkSession(), carContext, Intent()).moveToState(Lifecycle.State.RESUMED)
        val screens = carContext.getCarService(TestScreenManager::class.java)
        val idle = (screens.top.onGetTemplate() as GridTemplate).singleList!!.items.map { it as GridItem }
        assertEquals(
            listOf("Bağlantı bekleniyor", "Kayıt yok", "Bağlı değil"),
            idle.map { it.text.toString() },
        )
        assertEquals(
            listOf(CarColor.DEFAULT, CarColor.GREEN, CarColor.DEFAULT),
            idle.map { it.image!!.tint },
        )

        // Two values with connected=true give the first tile "2 ölçüm akıyor" in blue. One code
        // turns the second tile red, and the connection turns the third green.
        ObdCarData.update(mapOf("Devir" to "800", "Hız" to "40"), true)
        ObdCarData.updateDtcs(listOf("P0300 — Tekleme"))
        // The same top screen answers again, so its template is built from the current ObdCarData
        // on each call and is not cached.
        val home = (screens.top.onGetTemplate() as GridTemplate)
        val items = home.singleList!!.items.map { it as GridItem }
        assertEquals("TorroDex", home.title.toString())
        assertEquals(listOf("2 ölçüm akıyor", "1 kod bulundu", "Bağlı"), items.map { it.text.toString() })
        assertEquals(listOf(CarColor.BLUE, CarColor.RED, CarColor.GREEN), items.map { it.image!!.tint })

        val opened = items.map { item ->
            item.onClickDelegate!!.sendClick(CarHost.Done)
            // Drains the main looper so that whatever the click posts has run before top is read.
            // Without it, top could still be the screen from before the click.
            shadowOf(Looper.getMainLooper()).idle()
            screens.top.javaClass
        }
        assertEquals(
            listOf(ObdCarScreen::class.java, CarDtcScreen::class.java, CarInfoScreen::class.java),
            opened,
        )
    }

    @Test
    fun liveListShowsSixMetricsWithADashForMissingValues() {
        // Only three values are given, but the list always holds the same six metrics in a fixed
        // order. "Yağ" is not among them and is dropped, and each missing metric shows "—". The
        // value is the row title and the metric name is its text.
        ObdCarData.update(mapOf("Devir" to "820 rpm", "Güç" to "12 kW", "Yağ" to "90"), true)
        val list = ObdCarScreen(carContext).onGetTemplate() as ListTemplate
        assertEquals(
            listOf(
                "820 rpm|Devir", "—|Hız", "—|Soğutma", "—|Motor Yükü", "—|Gaz Kelebeği", "12 kW|Güç",
            ),
            rows(list).map { it.line() },
        )
    }

    @Test
    fun faultCodeListSplitsAtMostSixCodesAndCountsAll() {
        // The same screen instance is reused throughout, which shows that its template follows the
        // data at each call.
        val screen = CarDtcScreen(carContext)
        val empty = screen.onGetTemplate() as ListTemplate
        assertEquals("Arıza Kodları", empty.title.toString())
        assertEquals("Arıza kodu yok", rows(empty).single().title.toString())

        // Builds seven entries from "P0301 — Silindir 1 — tekleme" to "P0307 — …", plus "U0100",
        // for eight in all. The title counts all eight, but only six rows are shown. Each entry is
        // split at its first " — " only, so the text keeps the second dash.
        ObdCarData.updateDtcs((1..7).map { "P030$it — Silindir $it — tekleme" } + "U0100")
        val list = screen.onGetTemplate() as ListTemplate
        assertEquals("Arıza Kodları (8)", list.title.toString())
        assertEquals(6, rows(list).size)
        assertEquals("P0301|Silindir 1 — tekleme", rows(list).first().line())

        // An entry with no separator becomes a row with the code as title and no text.
        ObdCarData.updateDtcs(listOf("U0100"))
        assertEquals("U0100|", rows(screen.onGetTemplate()).single().line())
    }

    @Test
    fun statusPaneShowsConnectionAndCounts() {
        // Read right after setUp, so every row shows its empty-state text.
        val screen = CarInfoScreen(carContext)
        assertEquals(
            listOf("Bağlantı|Bağlı değil", "Canlı Ölçüm|Veri yok", "Arıza Kodu|Kayıt yok"),
            rows(screen.onGetTemplate()).map { it.line() },
        )
        // One value and two codes become "1 metrik akıyor" and "2 kod kayıtlı".
        ObdCarData.update(mapOf("Devir" to "800"), true)
        ObdCarData.updateDtcs(listOf("P0300 — Tekleme", "P0420 — Katalizör"))
        val pane = screen.onGetTemplate() as PaneTemplate
        assertEquals("Araç Durumu", pane.title.toString())
        assertEquals(
            listOf("Bağlantı|OBD adaptörüne bağlı", "Canlı Ölçüm|1 metrik akıyor", "Arıza Kodu|2 kod kayıtlı"),
            rows(pane).map { it.line() },
        )
    }

    @Test
    fun screensRebuildOnChangesOnlyWhileStarted() {
        // Pairs each screen with a data change it reacts to. The home and fault code screens react
        // to the code list, and the live and status screens react to the values.
        for ((screen, change) in listOf(
            CarHomeScreen(carContext) to { ObdCarData.updateDtcs(listOf("P0300")) },
            ObdCarScreen(carContext) to { ObdCarData.update(mapOf("Devir" to "900"), true) },
            CarDtcScreen(carContext) to { ObdCarData.updateDtcs(listOf("P0300")) },
            CarInfoScreen(carContext) to { ObdCarData.update(mapOf("Hız" to "10"), true) },
        )) {
            // templatesReturned grows each time the screen's template is fetched, so its size
            // before and after the change shows whether the screen rebuilt.
            val controller = ScreenController(screen).moveToState(Lifecycle.State.RESUMED)
            val before = controller.templatesReturned.size
            change()
            val started = controller.templatesReturned.size
            assertTrue("${screen.javaClass.simpleName} rebuilds", started > before)
            // CREATED is below STARTED, so the screen is now stopped, and the same change must not
            // add a template.
            controller.moveToState(Lifecycle.State.CREATED)
            change()
            assertEquals("${screen.javaClass.simpleName} stopped", started, controller.templatesReturned.size)
            controller.moveToState(Lifecycle.State.DESTROYED)
        }
    }
}
