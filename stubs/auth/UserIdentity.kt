/* Stand-in for Firestore's signed-in user: a uid, or null for no user. */
package auth

data class UserIdentity(val uid: String?)
