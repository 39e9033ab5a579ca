// Stand-in for Firestore's LRU reference delegate: it owns the SQLite persistence.
package local

class StorageOwner(val db: Any?)
