/* Stand-in for CameraX's AndroidImageReaderProxy (not on Maven Central): a platform reader as a proxy. */
package reader

import android.media.ImageReader
import android.view.Surface
import common.ImageReaderProxy
import image.ReaderHandle
import java.util.concurrent.Executor

class AndroidReaderProxy(val handle: ReaderHandle) : ImageReaderProxy {
    override val surface: Surface? get() = handle.reader.surface

    override fun setOnImageAvailableListener(listener: Any, executor: Executor) {
        handle.reader.setOnImageAvailableListener({ executor.execute { (listener as ImageReader.OnImageAvailableListener).onImageAvailable(it) } }, null)
    }

    override fun close() = handle.reader.close()
}
