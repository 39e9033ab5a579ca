/* Stand-in for Firebase components' lock of a deferred dependency that must stay absent. */
package registry

class ComponentKey
