/*
 * Stand-in for Firebase Auth's component registrar (Firebase Auth, a sign-in service, is not on
 * Maven Central): the factory that makes the auth component, here the process's FirebaseAuth.
 */
package com.google.firebase.auth

import component.ComponentContainer
import component.QualifiedKey

object FirebaseAuthRegistrar {
    @JvmStatic
    fun `_lambda$getComponents$0`(
        backgroundExecutor: QualifiedKey,
        blockingExecutor: QualifiedKey,
        lightweightExecutor: QualifiedKey,
        scheduledExecutor: QualifiedKey,
        uiExecutor: QualifiedKey,
        container: ComponentContainer,
    ): Any = FirebaseAuth.getInstance()
}
