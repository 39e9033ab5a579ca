// Stand-in for Firestore's LRU garbage collector: the reference delegate over the persistence it collects.
package local

class GcContext(val persistence: Any?)
