// Stand-in for Kotlin's Unit.
package r2;

public final class i_2 {
  public static final i_2 a = new i_2();
}
