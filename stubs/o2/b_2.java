// Stand-in for the share plugin's holder: a is its Context, b its Activity.
package o2;

import android.app.Activity;
import android.content.Context;

public final class b_2 {
  public Context a;
  public Activity b;
}
