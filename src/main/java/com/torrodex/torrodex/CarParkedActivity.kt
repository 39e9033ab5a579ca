/*
 * Runs the Flutter UI from the carParkedMain Dart entry point and owns one MediaBridge for its
 * engine. It forwards activity results to the bridge and closes the bridge before destruction.
 */
package com.torrodex.torrodex

import android.content.Intent
import com.torrodex.torrodex.automotive.MediaBridge
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/** Flutter activity started with the "carParkedMain" entrypoint, with a media bridge attached. */
class CarParkedActivity : FlutterActivity() {

    /**
     * This is null before configureFlutterEngine and after onDestroy; the ?. calls below skip it
     * in both states.
     */
    private var media: MediaBridge? = null

    override fun getDartEntrypointFunctionName(): String = "carParkedMain"

    override fun configureFlutterEngine(engine: FlutterEngine) {
        super.configureFlutterEngine(engine)
        // Created after the default engine setup has run.
        media = MediaBridge(this, engine, this)
    }

    @Deprecated("Activity result bridge")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded without filtering on requestCode.
        media?.activityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Cleared after closing, so later calls find null.
        media?.close()
        media = null
        super.onDestroy()
    }
}
