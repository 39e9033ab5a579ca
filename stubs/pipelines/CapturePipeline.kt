// Stand-in for CameraX's stream sharing pipeline: its output node, absent until the pipeline is
// ready, holds the surface processor.
package pipelines

class CapturePipeline(var outputNode: OutputNode?) {
    class OutputNode(val value: Any?)
}
