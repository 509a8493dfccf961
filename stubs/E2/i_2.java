// Stand-in for Kotlin's null-check and equality intrinsics, under the name the code calls.
package E2;

public final class i_2 {
  public static boolean a(Object first, Object second) {
    return first == null ? second == null : first.equals(second);
  }

  public static void d(String expression, Object value) {
    if (value == null) throw new NullPointerException(expression + " must not be null");
  }

  public static void e(String name, Object value) {
    if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
  }
}
