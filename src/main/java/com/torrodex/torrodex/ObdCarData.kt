/*
 * Holds one global copy of the latest OBD value map, trouble codes and connection flag. update and
 * updateDtcs replace the contents wholesale and then notify each registered listener. snapshot
 * copies the state into fresh collections for readers.
 */
package com.torrodex.torrodex

import android.os.SystemClock

/**
 * Shared store of the latest OBD values and trouble codes, with change listeners.
 */
object ObdCarData {
    interface Listener {
        fun onValues() {}
        fun onDtcs() {}
    }

    /**
     * A set, so adding the same listener twice stores it once.
     */
    private val listeners = mutableSetOf<Listener>()
    val values = linkedMapOf<String, String>()
    val dtcs = arrayListOf<String>()
    var connected = false
        private set
    var updatedAtMs = 0L
        private set

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun update(map: Map<String, String>, connectedState: Boolean) {
        values.clear()
        values.putAll(map)
        connected = connectedState
        updatedAtMs = SystemClock.elapsedRealtime()
        // Iterates a copy, so a listener may add or remove listeners inside its callback without a
        // concurrent modification error.
        listeners.toList().forEach { it.onValues() }
    }

    fun updateDtcs(items: List<String>) {
        dtcs.clear()
        dtcs.addAll(items)
        listeners.toList().forEach { it.onDtcs() }
    }

    fun snapshot(): Map<String, Any> {
        // ageMs is -1 before the first update; after that it is the milliseconds since it, taken
        // from the monotonic elapsed clock.
        val age = if (updatedAtMs == 0L) -1L else SystemClock.elapsedRealtime() - updatedAtMs
        return mapOf(
            "values" to values.toMap(),
            "dtcs" to dtcs.toList(),
            "connected" to connected,
            "ageMs" to age,
        )
    }
}
