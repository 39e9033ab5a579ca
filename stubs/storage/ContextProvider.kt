/* Stand-in for a provider in Firebase's generated factories (dagger's Provider). */
package storage

import inject.ProviderFactory

fun interface ContextProvider : ProviderFactory
