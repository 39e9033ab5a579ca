// Stand-in for kotlinx.coroutines' thread-context state (its own class is private), which
// ContextFoldFunction's default fold passes through untouched.
package w6;

public final class z_2 {
}
