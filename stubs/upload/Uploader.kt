// Stand-in for datatransport's uploader: the event store it uploads from and the store that
// records client health (dropped events).
package upload

class Uploader(val store: Any?, val healthRecorder: Any?)
