/*
 * Stand-in for CameraX's stream-sharing use case (androidx.camera, whose core library is not served
 * here): one camera stream shared by several use cases. Nothing in the tree calls a member of it.
 */
package streamsharing

class StreamSharing
