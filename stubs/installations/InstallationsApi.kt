/* Stand-in for Firebase Installations (not on Maven Central): this install's id, made on this machine. */
package installations

import java.util.UUID

class InstallationsApi {
    val id: String = UUID.randomUUID().toString()
}
