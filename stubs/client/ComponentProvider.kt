/* Stand-in for Firestore's component provider: the settings its components are made for. */
package client

class ComponentProvider(val settings: Any?)
