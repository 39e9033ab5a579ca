package crashlytics.internal

import java.util.concurrent.Executor

/** The executor that crash reporting runs its slower steps on. */
class BackgroundWorker(val executor: Executor)
