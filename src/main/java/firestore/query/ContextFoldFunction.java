/*
 * A two-argument function whose behaviour is fixed by the kind given at construction. Kinds 0 and
 * 1 turn a ValueComparator result for two Firestore values into a sign of -1, 0 or 1. The other
 * kinds are single steps of a fold over coroutine context elements: the first argument is the
 * running accumulator, the second is the current element, and the return value is the new
 * accumulator. The caller must therefore start the fold with an accumulator of the type that kind
 * casts to, such as a String, a context, an Integer or null.
 */
package firestore.query;

import com.google.firestore.v1.Value;

import firestore.core.ValueComparator;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.ThreadContextElement;

public final class ContextFoldFunction implements Function2 {
    /**
     * Selects the branch that invoke runs. The values 0 through 9 each have their own case, and
     * any other value takes the default case.
     */
    public final int kind;

    public ContextFoldFunction(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                {
                    // Ascending order of the two values as -1, 0 or 1.
                    int ordinal = ValueComparator.compare((Value) obj, (Value) obj2).ordinal();
                    // Ordinal 0 becomes 1, ordinal 2 becomes -1, and any other ordinal becomes 0.
                    return ordinal != 0 ? ordinal != 2 ? 0 : -1 : 1;
                }
            case 1:
                {
                    // Descending order of the two values as -1, 0 or 1.
                    int ordinal = ValueComparator.compare((Value) obj, (Value) obj2).ordinal();
                    // The signs are swapped from kind 0: ordinal 0 becomes -1 and ordinal 2
                    // becomes 1, so sorting with this kind reverses the order kind 0 gives.
                    return ordinal != 0 ? ordinal != 2 ? 0 : 1 : -1;
                }
            case 2:
                {
                    // Joins the elements' texts with ", ".
                    String text = (String) obj;
                    CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                    // The empty check keeps a separator off the front: folding A and then B from
                    // "" gives "A" and then "A, B".
                    return text.length() == 0 ? element.toString() : text + ", " + element;
                }
            case 3:
                // Adds the element to the accumulated context with plus, where by Kotlin's context
                // rules an element whose key is already present replaces the earlier one.
                return ((CoroutineContext) obj).plus((CoroutineContext.Element) obj2);
            case 4:
                {
                    Boolean result = (Boolean) obj;
                    result.booleanValue();
                    CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                    // The accumulator comes back as given, whatever the element is.
                    return result;
                }
            case 5:
                // Same step as kind 3.
                return ((CoroutineContext) obj).plus((CoroutineContext.Element) obj2);
            case 6:
                // Same step as kind 3.
                return ((CoroutineContext) obj).plus((CoroutineContext.Element) obj2);
            case 7:
                {
                    int count = (Integer) obj;
                    CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                    // Counts the elements: starting from 0, a context of three elements folds to
                    // 3. The accumulator must be a non-null Integer.
                    return count + 1;
                }
            case 8:
                {
                    CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                    // Only ThreadContextElements change the accumulator. A non-Integer accumulator counts
                    // as 1 and so becomes 2. A count of 0 is replaced by the element itself.
                    if (element instanceof ThreadContextElement) {
                        Integer integer;
                        if (obj instanceof Integer) {
                            integer = (Integer) obj;
                        } else {
                            integer = null;
                        }
                        int count;
                        if (integer != null) {
                            count = integer;
                        } else {
                            count = 1;
                        }
                        // Trace from 0: the first ThreadContextElement becomes the accumulator
                        // itself, the second finds a non-Integer and yields 2, and the third
                        // yields 3. A context with one such element therefore folds to that
                        // element rather than to a count.
                        if (count == 0) {
                            obj = element;
                        } else {
                            obj = count + 1;
                        }
                    }
                    return obj;
                }
            case 9:
                {
                    // The accumulator must be null or a ThreadContextElement, because the cast
                    // rejects anything else. The fold has to start from null for any element to be
                    // picked.
                    ThreadContextElement found = (ThreadContextElement) obj;
                    CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                    // Keeps the first ThreadContextElement seen. Once one is found, later elements are ignored.
                    if (found == null) {
                        if (element instanceof ThreadContextElement) {
                            found = (ThreadContextElement) element;
                        } else {
                            found = null;
                        }
                    }
                    return found;
                }
            default:
                {
                    w6.z_2 state = (w6.z_2) obj;
                    CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                    // Returns the accumulator unchanged, and the element plays no part.
                    return state;
                }
        }
    }
}
