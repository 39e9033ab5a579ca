// Stand-in for CameraX's stream sharing use case: it holds the pipeline that shares the stream.
package imagecapture

class CaptureSession(var pipelineHolder: Any?)
