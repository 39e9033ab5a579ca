/* Stand-in for Firebase's heartbeat consumer: an SDK whose use the heartbeat reports. */
package heartbeat

interface StatusCodeCompanion
