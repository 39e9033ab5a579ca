/*
 * Stand-in for CameraX's timebase (camera-core, not on Maven Central): the clock that frame
 * timestamps of a video input follow.
 */
package cameracore

enum class RecorderListener { UPTIME, REALTIME }
