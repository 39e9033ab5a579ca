/*
 * Checks CallbackDispatcher, which by integer kind builds expression functions over operand
 * values, renders SQL fragments, replies with Unit, or prunes daily usage preferences. The eval
 * helper wraps each param as a constant function, asks the kind for one combined function, and
 * calls it with a null input. Results are read as FilterResult values, or as results passed
 * through unchanged. The class also tests FilterOperators.containsAny and the param-count errors
 * raised while a function is built.
 */
package app.download.pigeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.prefs.MutablePreferences;
import app.prefs.PrefKey;
import com.google.firestore.v1.ArrayValue;
import com.google.firestore.v1.MapValue;
import com.google.firestore.v1.Value;
import com.google.protobuf.NullValue;
import firestore.query.FilterOperand;
import firestore.query.FilterOperators;
import firestore.query.FilterResult;
import firestore.query.MatchedResult;
import firestore.query.UnmatchedResult;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import query.Column;
import query.OrderByClause;
import query.QueryConstraint;
import query.SortDirection;
import usage.DailyUsageTracker;

public class CallbackDispatcherTest {
  /**
   * A null-typed value shared by the null-check cases.
   */
  private static final Value NULL = Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build();

  /**
   * Integer and double builders let tests mix numeric types to show that they compare as equal
   * numbers.
   */
  private static Value num(long v) { return Value.newBuilder().setIntegerValue(v).build(); }

  private static Value num(double v) { return Value.newBuilder().setDoubleValue(v).build(); }

  private static Value str(String v) { return Value.newBuilder().setStringValue(v).build(); }

  private static Value arr(Value... v) {
    return Value.newBuilder().setArrayValue(ArrayValue.newBuilder().addAllValues(Arrays.asList(v))).build();
  }

  /** Builds kind's function over constant params (Values, or results as they are) and evaluates it. */
  private static Object eval(int kind, Object... params) {
    Object[] functions = new Object[params.length];
    for (int i = 0; i < params.length; i++) {
      // Values are wrapped as operands; anything else is returned from its function as it is.
      Object result = params[i] instanceof Value ? new FilterOperand((Value) params[i]) : params[i];
      functions[i] = (Function1<Object, Object>) input -> result;
    }
    // Invoking the kind on the function list returns one function, which is called with null
    // because every param ignores its input.
    return ((Function1<Object, Object>) new CallbackDispatcher(kind).invoke(List.of(functions))).invoke(null);
  }

  @Test
  public void containsAnyMatchesAnEqualItem() {
    // Double 1.0 matches integer 1 in the list, and an empty list gives no match.
    assertSame(FilterResult.MATCH, FilterOperators.containsAny(num(1.0), List.of(str("a"), num(1))));
    assertSame(FilterResult.NO_MATCH, FilterOperators.containsAny(str("b"), List.of(str("a"), num(1))));
    assertSame(FilterResult.NO_MATCH, FilterOperators.containsAny(str("b"), List.of()));
  }

  @Test
  public void expressionFunctions() {
    // Kind 11 matches when the array holds an equal element, and kind 16 gives the opposite for
    // the same kind of input.
    assertSame(FilterResult.MATCH, eval(11, num(1), arr(num(2), num(1.0))));
    assertSame(FilterResult.NO_MATCH, eval(16, num(1), arr(num(2), num(1))));
    // Kind 15 matches when the two arrays share an element, and not when the second one is empty.
    assertSame(FilterResult.MATCH, eval(15, arr(num(1), num(2)), arr(num(3), num(2))));
    assertSame(FilterResult.NO_MATCH, eval(15, arr(num(1)), arr()));
    // Kinds 12 and 13 give opposite results for 1 against 1.5; kinds 22 and 23 match for 2 and 2.0
    // but not for 3 and 2.
    assertSame(FilterResult.MATCH, eval(12, num(1), num(1.5)));
    assertSame(FilterResult.NO_MATCH, eval(13, num(1), num(1.5)));
    assertSame(FilterResult.MATCH, eval(22, num(2), num(2.0)));
    assertSame(FilterResult.NO_MATCH, eval(23, num(3), num(2)));
    // Kind 14 yields a value instead of a match flag: "b" against "a" gives integer 1.
    assertEquals(num(1), ((FilterResult) eval(14, str("b"), str("a"))).getValue());
    // Opposite results come from kinds 18 and 17 for two nulls, from 19 and 20 for NaN, and from
    // 24 and 25 for a null.
    assertSame(FilterResult.MATCH, eval(18, NULL, NULL));
    assertSame(FilterResult.NO_MATCH, eval(17, NULL, NULL));
    assertSame(FilterResult.MATCH, eval(19, num(Double.NaN)));
    assertSame(FilterResult.NO_MATCH, eval(20, num(Double.NaN)));
    assertSame(FilterResult.MATCH, eval(21, NULL));
    assertSame(FilterResult.MATCH, eval(24, NULL));
    assertSame(FilterResult.NO_MATCH, eval(25, NULL));
    Value map = Value.newBuilder().setMapValue(MapValue.newBuilder().putFields("a", num(1)).putFields("b", str("x"))).build();
    // Kind 26 reads params as key and value pairs, so four params give a two-field map and none
    // gives an empty map.
    assertEquals(map, ((FilterResult) eval(26, str("a"), num(1), str("b"), str("x"))).getValue());
    assertEquals(Value.newBuilder().setMapValue(MapValue.getDefaultInstance()).build(), ((FilterResult) eval(26)).getValue());
    // A param without a value is handed on as it is.
    assertSame(UnmatchedResult.INSTANCE, eval(11, UnmatchedResult.INSTANCE, arr()));
    // Unlike kind 11, kind 24 turns an unmatched param into a matched result.
    assertSame(MatchedResult.INSTANCE, eval(24, UnmatchedResult.INSTANCE));
  }

  @Test
  public void paramCountsAreChecked() {
    Function1<Object, Object> param = input -> new FilterOperand(NULL);
    // Param counts are checked when the function is built, before any evaluation.
    assertTrue(assertThrows(Throwable.class, () -> new CallbackDispatcher(24).invoke(List.of(param, param)))
        .getMessage().contains("IsNull function should have exactly 1 params, but 2 were given."));
    assertTrue(assertThrows(Throwable.class, () -> new CallbackDispatcher(25).invoke(List.of()))
        .getMessage().contains("IsNotNull function should have exactly 1 params, but 0 were given."));
    assertTrue(assertThrows(Throwable.class, () -> new CallbackDispatcher(26).invoke(List.of(param, param, param)))
        .getMessage().contains("Function should have even number of params, but 3 were given."));
  }

  @Test
  public void sqlPiecesAndNoOpReplies() {
    // Kind 10 double-quotes the column name, doubling any quote inside it, and then appends the
    // direction in lower case.
    assertEquals("\"day\" desc", new CallbackDispatcher(10).invoke(new OrderByClause(new Column("day"), SortDirection.DESCENDING)));
    assertEquals("\"a\"\"b\" asc", new CallbackDispatcher(10).invoke(new OrderByClause(new Column("a\"b"), SortDirection.ASCENDING)));
    // Kind 6 renders the column, the operator and a placeholder; the value itself does not appear
    // in the text.
    assertEquals("\"day\" = ?", new CallbackDispatcher(6).invoke(new QueryConstraint(new Column("day"), "=", "2024-01-01")));
    // Kinds 0 to 5 ignore their argument and return Unit.
    for (int kind = 0; kind <= 5; kind++) {
      assertSame(Unit.INSTANCE, new CallbackDispatcher(kind).invoke("reply"));
    }
  }

  @Test
  public void dailyUsageKeepsOnlyToday() {
    // Today comes from the tracker's own day format, so it matches the strings the pruning
    // compares.
    String today = DailyUsageTracker.Companion.formatDay(System.currentTimeMillis());
    PrefKey count = DailyUsageTracker.Companion.getCountKey();
    MutablePreferences prefs = new MutablePreferences();
    prefs.set(new PrefKey("a"), Set.of(today, "2000-01-01"));
    prefs.set(new PrefKey("b"), Set.of("2000-01-01"));
    prefs.set(new PrefKey("c"), "text");
    prefs.set(count, 7L);
    // This constructor takes the tracker instead of a kind, and invoke prunes the preferences in
    // place and returns null.
    CallbackDispatcher prune = new CallbackDispatcher(new DailyUsageTracker());
    assertNull(prune.invoke(prefs));
    // Old days drop out of sets, key b is removed once its set is empty, the text entry stays, and
    // the count goes from 7 to 1.
    assertEquals(Map.of(new PrefKey("a"), Set.of(today), new PrefKey("c"), "text", count, 1L), prefs.asMap());
    // When no set holds today, the count key goes too.
    prefs.set(new PrefKey("a"), Set.of("2000-01-01"));
    prune.invoke(prefs);
    assertEquals(Map.of(new PrefKey("c"), "text"), prefs.asMap());
  }
}
