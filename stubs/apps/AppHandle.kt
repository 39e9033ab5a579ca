/* Stand-in for FirebaseApp (Firebase is not on Maven Central): an app by name. */
package apps

class AppHandle(val name: String)
