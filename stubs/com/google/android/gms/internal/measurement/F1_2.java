// Stand-in for Kotlin's closeFinally, under the name the code calls.
package com.google.android.gms.internal.measurement;

import java.io.Closeable;

public final class F1_2 {
  public static void f(Closeable closeable, Throwable cause) {
    try {
      closeable.close();
    } catch (Throwable closeError) {
      cause.addSuppressed(closeError);
    }
  }
}
