package crashlytics.internal

import java.util.concurrent.atomic.AtomicBoolean

/** The uncaught exception handler's state: whether it is handling a crash right now. */
class CrashHandler {
    val handlingException = AtomicBoolean(false)
}
