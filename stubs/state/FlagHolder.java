// Stand-in for a view's saved state that keeps one flag after its parent's state.
package state;

import android.os.Parcel;
import android.view.AbsSavedState;

public class FlagHolder extends AbsSavedState {

  public boolean mValue;

  public FlagHolder(Parcel parcel) {
    super(parcel);
  }
}
