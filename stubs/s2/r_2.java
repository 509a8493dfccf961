// Stand-in for Kotlin's toMap and mapOf over pairs; a later key wins.
package s2;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class r_2 {
  public static Map z(Iterable pairs) {
    Map map = new LinkedHashMap();
    for (Object pair : pairs) map.put(((r2.d_2) pair).j, ((r2.d_2) pair).k);
    return map;
  }

  public static Map y(r2.d_2... pairs) {
    return z(Arrays.asList(pairs));
  }
}
