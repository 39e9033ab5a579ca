// Stand-in for a renderer's sink of output surfaces.
package media;

import android.view.Surface;

public interface SurfaceSink {
  void handle(Surface surface);
}
