// Stand-in for Kotlin's Regex: j is the compiled pattern.
package M2;

import java.util.regex.Pattern;

public final class c_2 {
  public final Pattern j;

  public c_2(String pattern) {
    j = Pattern.compile(pattern);
  }
}
