// Stand-in for Kotlin's listOf(element) and InputStream.readBytes.
package b1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class a_2 {
  public static List v(Object element) {
    return Collections.singletonList(element);
  }

  public static byte[] z(InputStream input) throws IOException {
    return input.readAllBytes();
  }
}
