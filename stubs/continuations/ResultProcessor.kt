// Stand-in for a Firebase task result that turns a request into its answer under the settings.
package continuations

interface ResultProcessor {
    fun process(request: Request, settings: Settings): Any?
}
