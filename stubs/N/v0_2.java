// Stand-in for androidx.core's insets helper: lets a swipe reveal hidden bars.
package N;

import android.view.WindowInsetsController;

public final class v0_2 {
  public static void y(WindowInsetsController controller) {
    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
  }
}
