// Stand-in for CameraX's initializer (a device service): the camera executor, and the time the last
// initialisation took once it ran.
package camera

import java.util.concurrent.Executor

class CameraInitializer(val executor: Executor) {
    @Volatile
    var initTimeMs: Long = -1L
}
