// Stand-in for CameraX's GL input format: what the external texture holds.
package gl

enum class InputFormat { DEFAULT, YUV }
