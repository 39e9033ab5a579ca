// Stand-in for AndroidX Fragment's record of a running view animation (package-private there,
// R8-named): the fragment operation it belongs to (c), whose controller (a) is told through
// c(record) that the animation ended. The operation is complete once none of its records runs.
package androidx.fragment.app;

import java.util.HashSet;
import java.util.Set;

public class f_2 {

  public final Operation c;

  public f_2(Operation operation) {
    c = operation;
    operation.running.add(this);
  }

  public static class Operation {
    public final Controller a = new Controller();
    final Set<f_2> running = new HashSet<>();

    public boolean isComplete() {
      return running.isEmpty();
    }
  }

  public static class Controller {
    public void c(f_2 record) {
      record.c.running.remove(record);
    }
  }
}
