/* Stand-in for Sentry Android's build information: the SDK level the app runs on. */
package io.sentry.android.core

import android.os.Build

open class BuildInfoProvider {
    open val sdkInfoVersion: Int get() = Build.VERSION.SDK_INT
}
