package backup;

import com.example.climbing_journal.MainActivity;

public final class VisibilitySupplier implements D2.a_2 {
  public final MainActivity activity;
  public final Boolean visible;

  public VisibilitySupplier(MainActivity activity, Boolean visible) {
    this.activity = activity;
    this.visible = visible;
  }

  @Override
  public final Object a() {
    // This runs only after the bar change has been applied, so the stored flag follows the actual
    // state.
    activity.navigationAlwaysVisible = visible;
    return r2.i_2.a;
  }
}
