/* Stand-ins for Firebase's generated factories' types (dagger's Factory and Provider). */
package factory

import inject.ProviderFactory

/** A factory: a provider that makes its type. */
interface InstanceFactory : ProviderFactory

/** A provider of one dependency. */
fun interface ValueProvider : ProviderFactory
