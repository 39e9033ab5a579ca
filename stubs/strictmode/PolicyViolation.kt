/* Stand-in for a strict-mode policy violation. */
package strictmode

open class PolicyViolation(message: String) : RuntimeException(message)
