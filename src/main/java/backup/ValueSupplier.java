package backup;

import android.app.Activity;
import android.content.Context;

import com.example.climbing_journal.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * kind 0 builds a BackupManager for the activity in source. Any other kind builds the share
 * provider value from a package name.
 */
public final class ValueSupplier implements Function0 {
  public final Object source;
  public ValueSupplier(int kind, Object source) {
    this.kind = kind;
    this.source = source;
  }
  public final int kind;
  @Override
  public final Object invoke() {switch (kind) {
    case 0:
      MainActivity activity = (MainActivity) source;
      int marker = MainActivity.staticInitMarker;
      return new BackupManager(activity);
    default:
      o2.b_2 lazySuppliedValue =
          (o2.b_2) source;
      Activity currentActivity =
          (Activity) lazySuppliedValue.b;
      // The Activity held in source is preferred when it is non-null; otherwise the stored Context
      // supplies the package name.
      Context ownerContext =
          currentActivity != null
              ? currentActivity
              : (Context) lazySuppliedValue.a;
      return ownerContext.getPackageName()
          + ".flutter.share_provider";
    }
  }
}
