// Stand-in for a media3 transformer stage: its step delegates to a mapper.
package transformer

class TransformStage(val step: Step) {
    class Step(val delegate: Any?)
}
