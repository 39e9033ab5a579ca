// Stand-in for a CameraX image reader proxy that stands in front of another source.
package camera

import imagecapture.ImageSource

open class ProxyImageSource : ImageSource
