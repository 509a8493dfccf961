/*
 * Applies the navigation-bar visibility requested through setAlwaysVisible. It uses
 * WindowInsetsController on API 30 and later, and system UI visibility flags on earlier versions.
 * The callback runs and the result succeeds only after the bars have changed. Any exception is
 * reported as NATIVE_ERROR.
 */
package backup;

import android.os.Build;
import android.view.View;

import com.example.climbing_journal.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SystemBarsVisibilityTask implements Runnable {
  public final MainActivity activity;
  public final MethodChannel.Result result;
  public final boolean visible;
  public final Function0 callback;

  public SystemBarsVisibilityTask(MainActivity activity, MethodChannel.Result result,
      boolean visible, Function0 callback) {
    this.activity = activity;
    this.result = result;
    this.visible = visible;
    this.callback = callback;
  }

  @Override
  public final void run() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        android.view.WindowInsetsController insetsController =
            activity.getWindow().getInsetsController();

        // With no controller, nothing changes, the callback is skipped and UNAVAILABLE is
        // reported.
        if (insetsController == null) {
          if (result != null) {
            result.error("UNAVAILABLE", "WindowInsetsController unavailable", null);
          }
          return;
        }

        if (visible) {
          insetsController.show(android.view.WindowInsets.Type.navigationBars());
        } else {
          insetsController.hide(android.view.WindowInsets.Type.navigationBars());
          // After hiding, a swipe can bring the bars back temporarily.
          insetsController.setSystemBarsBehavior(
              android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        if (callback != null) {
          callback.invoke();
        }
        if (result != null) {
          result.success(null);
        }
      } else {
        View decorView = activity.getWindow().getDecorView();

        Intrinsics.checkNotNullExpressionValue(
            decorView,
            "getDecorView(...)"
        );
        int flags = decorView.getSystemUiVisibility();

        if (visible) {
          // Showing clears the hide flag and both immersive flags. Hiding sets the hide flag and
          // the sticky immersive flag. All other bits are left as they were.
          flags = flags
              & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              & ~View.SYSTEM_UI_FLAG_IMMERSIVE
              & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
          flags = flags
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(flags);
        if (callback != null) {
          callback.invoke();
        }
        if (result != null) {
          result.success(null);
        }
      }
    } catch (Exception error) {
      if (result != null) {
        result.error("NATIVE_ERROR", error.getMessage(), null);
      }
    }
  }
}
