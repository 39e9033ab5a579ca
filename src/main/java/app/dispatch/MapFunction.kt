package app.dispatch

/** A mapping step picked by kind; a holder keeps it beside its value (CombinedLiveData: 19). */
class MapFunction<I, O>(val kind: Int)
