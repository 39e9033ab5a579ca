/* Stand-in for a legacy browser service's pending result: sent once. */
package compat

open class BrowserResult {
    var sent = false
        private set
    var value: Any? = null
        private set

    open fun sendResult(result: Any?) {
        check(!sent) { "sendResult() called twice" }
        sent = true
        value = result
    }
}
