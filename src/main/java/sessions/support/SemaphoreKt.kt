package sessions.support

/** Owner of the segment factory that SegmentCreator refers to. */
internal object SemaphoreKt
