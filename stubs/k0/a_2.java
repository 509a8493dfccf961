// Stand-in for Kotlin's string concatenation helper.
package k0;

public final class a_2 {
  public static String k(String first, String second) {
    return first + second;
  }
}
