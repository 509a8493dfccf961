// Stand-in for Kotlin's toList.
package s2;

import java.util.ArrayList;
import java.util.List;

public final class g_2 {
  public static List T(Iterable items) {
    List list = new ArrayList();
    for (Object item : items) list.add(item);
    return list;
  }
}
