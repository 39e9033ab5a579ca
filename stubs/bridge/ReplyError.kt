// Stand-in for the error a pigeon channel reports: code, message and details.
package bridge

class ReplyError(val code: String, override val message: String?, val details: Any? = null) : Throwable()
