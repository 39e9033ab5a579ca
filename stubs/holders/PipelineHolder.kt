// Stand-in for the holder of CameraX's stream sharing pipeline.
package holders

class PipelineHolder(var pipeline: Any?)
