package app.store

/** Reads user data into Firestore protocol values; pipeline expressions take it to build theirs. */
class UserDataReader
