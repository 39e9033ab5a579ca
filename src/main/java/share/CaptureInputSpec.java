package share;

import android.util.Size;
import base.SizedSurface;
import common.CaptureCallback;
import edge.Edge;
import java.util.List;

/**
 * What the image pipeline's capture node takes in: the size and formats, whether the simple reader
 * is used, the camera and postview edges, and the surfaces and callbacks set up for them. Fields
 * are set once, while the pipeline is built.
 */
public final class CaptureInputSpec {
    public final Size size;
    public final int inputFormat;
    public final List<Integer> outputFormats;
    public final boolean useSimpleReader;
    public final Edge cameraEdge;
    public final Edge postviewEdge;
    public CaptureCallback cameraCallback;
    public CaptureCallback secondaryCameraCallback;
    public SizedSurface surface;
    public SizedSurface secondarySurface;
    public SizedSurface postviewSurface;

    public CaptureInputSpec(Size size, int inputFormat, List<Integer> outputFormats, boolean useSimpleReader, Edge cameraEdge, Edge postviewEdge) {
        this.size = size;
        this.inputFormat = inputFormat;
        this.outputFormats = outputFormats;
        this.useSimpleReader = useSimpleReader;
        this.cameraEdge = cameraEdge;
        this.postviewEdge = postviewEdge;
    }
}
