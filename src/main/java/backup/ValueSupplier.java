/*
 * Function0 whose kind decides what it produces: 0 builds a BackupManager for the given
 * MainActivity, and any other kind builds the share plugin's provider authority.
 */
package backup;

import android.app.Activity;
import android.content.Context;

import com.example.climbing_journal.MainActivity;

import dev.fluttercommunity.plus.share.Share;

import kotlin.jvm.functions.Function0;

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
      return new BackupManager(activity);
    default:
      Share share =
          (Share) source;
      Activity currentActivity =
          share.activity;
      // The attached activity's package name is used, falling back to the plugin context when no
      // activity is attached.
      Context ownerContext =
          currentActivity != null
              ? currentActivity
              : share.context;
      return ownerContext.getPackageName()
          + ".flutter.share_provider";
    }
  }
}
