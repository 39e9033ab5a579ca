/*
 * Stand-in for CameraX's quirk (camera-video, not on Maven Central) of devices whose codecs pick a
 * wrong color data space when none is given, so the recorder sets STANDARD itself.
 */
package androidx.camera.video.internal.compat.quirk

class MediaCodecDefaultDataSpaceQuirk
