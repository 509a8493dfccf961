/*
 * Callback that stores the requested visibility in MainActivity's navigationAlwaysVisible field
 * and returns Unit, as Function0 requires.
 */
package backup;

import com.example.climbing_journal.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VisibilitySupplier implements Function0 {
  public final MainActivity activity;
  public final Boolean visible;

  public VisibilitySupplier(MainActivity activity, Boolean visible) {
    this.activity = activity;
    this.visible = visible;
  }

  @Override
  public final Object invoke() {
    activity.navigationAlwaysVisible = visible;
    return Unit.INSTANCE;
  }
}
