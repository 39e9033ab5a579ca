package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow of untyped values. */
typealias ValueFlow = Flow<Any?>

/** A collector of untyped values. */
typealias ValueCollector = FlowCollector<Any?>
