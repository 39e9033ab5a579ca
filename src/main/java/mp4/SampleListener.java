/*
 * Callback that receives each sample's long time value together with its data.
 */
package mp4;

import media.SampleData;

public interface SampleListener {
  void onSample(long timeUs, SampleData data);
}
