/*
 * Stand-in for Firebase Sessions' session id generator (not on Maven Central); each new session id
 * is a random UUID.
 */
package session

class SessionIdProvider
