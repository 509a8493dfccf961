// Stand-in for the share plugin's Share: only the Context and Activity that it takes the package from.
package dev.fluttercommunity.plus.share;

import android.app.Activity;
import android.content.Context;

public final class Share {
  public Context context;
  public Activity activity;
}
