/*
 * Stand-in for the Flutter embedding's ViewUtils (io.flutter, not served on Maven Central), under
 * the short member names the tree calls: view tests for a ViewVisitor. a: the view holds the focus
 * or a view inside it does. b: the view is an instance of one of the given classes.
 */
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static boolean a(View view) {
        return view.hasFocus();
    }

    public static boolean b(Class<?>[] types, View view) {
        for (Class<?> type : types) {
            if (type.isInstance(view)) return true;
        }
        return false;
    }

    public interface ViewVisitor {
        boolean run(View view);
    }
}
