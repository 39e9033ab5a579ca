package app.runner

/** What a runner keeps between runs: the result of its last run. */
class RunnerState {
  var lastResult: Any? = null
}
