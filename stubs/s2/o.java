// Stand-in for Kotlin's EmptyList.
package s2;

import java.util.Collections;
import java.util.List;

public final class o {
  public static final List j = Collections.emptyList();
}
