/*
 * Stand-in for a TLS library's small holder of two values under a kind: a signing state (the
 * algorithm first, the context bytes second) or the stream signer made from it (kind 9: the signer
 * first).
 */
package settings

class ConnectionSettings(val kind: Int, val first: Any?, val second: Any?)
