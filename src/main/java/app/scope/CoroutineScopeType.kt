package app.scope

import kotlinx.coroutines.CoroutineScope

/** The scope a collecting coroutine runs in. */
typealias CoroutineScopeType = CoroutineScope
