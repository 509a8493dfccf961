// Stand-in for Kotlin's Pair: j is the first value, k the second.
package r2;

public final class d_2 {
  public final Object j;
  public final Object k;

  public d_2(Object first, Object second) {
    j = first;
    k = second;
  }
}
