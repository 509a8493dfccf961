// Stand-in for Kotlin's reverseOrder comparator.
package t2;

import java.util.Comparator;

public final class a_2 implements Comparator<Object> {
  public static final a_2 c = new a_2();

  @Override
  public int compare(Object first, Object second) {
    return ((Comparable) second).compareTo(first);
  }
}
