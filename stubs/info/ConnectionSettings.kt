/* Stand-in for Firestore's database info: the database id, the persistence key and whether SSL is used. */
package info

class ConnectionSettings(val kind: Int, val databaseId: Any?, val persistenceKey: Any?, val sslEnabled: Boolean)
