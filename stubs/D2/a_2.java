// Stand-in for Kotlin's Function0.
package D2;

public interface a_2 {
  Object a();
}
