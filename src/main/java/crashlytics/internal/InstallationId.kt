/*
 * Holds an installation id and its auth token, either of which may be null. Equality and hashing
 * compare both fields.
 */
package crashlytics.internal

import app.buffer.StringFormatter

class InstallationId(
    // Nullable - type: String | Null
    val fid: String?,

    // Nullable - type: String | Null
    val authToken: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallationId) return false
        
        if (fid != other.fid) return false
        if (authToken != other.authToken) return false
        
        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, so two null fields hash to 0.
        var result = fid?.hashCode() ?: 0
        result = 31 * result + (authToken?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return StringFormatter.appendAndClose(
            StringBuilder("FirebaseInstallationId(fid=").append(fid).append(", authToken="),
            authToken,
            ')'
        )
    }

}
