/*
 * Checks when SharedPreferencesMigration asks to migrate the legacy preferences file: when a
 * listed key is stored, not when the run check vetoes it, and for any stored key under the
 * MigrationDefaults.allKeys set.
 */
package app.prefs

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesMigrationTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The run flag feeds the veto lambda, and the migrate step just returns the data it is given.
     */
    private fun migration(keys: Set<String>, run: Boolean = true) =
        SharedPreferencesMigration(context, "legacy", keys, { run }, { _, data -> data })

    private fun store(vararg keys: String) {
        val editor = context.getSharedPreferences("legacy", Context.MODE_PRIVATE).edit()
        keys.forEach { editor.putString(it, "v") }
        editor.commit()
    }

    @Test
    fun migratesWhenAListedKeyIsStored() = runBlocking {
        store("theme")

        assertTrue(migration(setOf("volume", "theme")).shouldMigrate(null))
        assertFalse(migration(setOf("volume")).shouldMigrate(null))
    }

    @Test
    fun aVetoDecidesBeforeThePreferencesAreOpened() = runBlocking {
        store("theme")
        val vetoed = migration(setOf("theme"), run = false)

        assertFalse(vetoed.shouldMigrate(null))
        // The veto is checked first, so the lazily opened preferences are never created.
        assertFalse(vetoed.sharedPrefs.isInitialized())
    }

    @Test
    fun onlyTheAllKeysSentinelMeansAnyStoredKey() = runBlocking {
        assertFalse(migration(MigrationDefaults.allKeys).shouldMigrate(null))
        store("anything")

        assertTrue(migration(MigrationDefaults.allKeys).shouldMigrate(null))
        // An empty set is not the all-keys case: it matches nothing even with a key stored.
        assertFalse(migration(emptySet()).shouldMigrate(null))
    }
}
