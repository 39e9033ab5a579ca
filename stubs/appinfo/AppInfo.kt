/* Stand-in for the Firebase app: its persistence key. */
package appinfo

class AppInfo(private val persistenceKey: String) {
    fun key(): String = persistenceKey
}
