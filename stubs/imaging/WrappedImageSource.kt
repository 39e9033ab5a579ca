// Stand-in for a CameraX image reader wrapped so that its images close safely.
package imaging

import imagecapture.ImageSource

open class WrappedImageSource : ImageSource
