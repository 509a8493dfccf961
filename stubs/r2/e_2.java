// Stand-in for Kotlin's synchronized lazy: a() builds the value once from the initializer.
package r2;

public final class e_2 {
  private D2.a_2 initializer;
  private Object value;

  public e_2(D2.a_2 initializer) {
    this.initializer = initializer;
  }

  public synchronized Object a() {
    if (initializer != null) {
      value = initializer.a();
      initializer = null;
    }
    return value;
  }
}
