/*
 * Robolectric tests of MainActivity's channels other than backups. They cover unknown methods, APK
 * installation through a content URI, how the share provider authority is chosen, and hiding or
 * showing the navigation bar, including its reapplication when focus returns. Each test builds its
 * own activity and calls a channel as Dart would. navigationBarVisible idles the main looper
 * before reading the window insets.
 */
package com.example.climbing_journal;

import static com.example.climbing_journal.MainActivity.BACKUP_CHANNEL;
import static com.example.climbing_journal.MainActivity.INSTALLER_CHANNEL;
import static com.example.climbing_journal.MainActivity.SYSTEM_BARS_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import backup.ValueSupplier;

import dev.fluttercommunity.plus.share.Share;

import io.flutter.plugin.common.BinaryMessenger.Reply;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  private Reply send(String channel, String method, Object arguments) {
    return activity.getFlutterEngine().getDartExecutor().send(channel, method, arguments);
  }

  private boolean navigationBarVisible() {
    // Pending main-thread tasks run first, so the insets reflect every change already requested.
    shadowOf(Looper.getMainLooper()).idle();
    return activity.getWindow().getDecorView().getRootWindowInsets()
        .isVisible(WindowInsets.Type.navigationBars());
  }

  @Test
  public void registersThreeChannelsThatAnswerUnknownMethodsWithNotImplemented() {
    for (String channel : new String[] {INSTALLER_CHANNEL, BACKUP_CHANNEL, SYSTEM_BARS_CHANNEL}) {
      // Every channel answers a method it does not know with notImplemented, not with an error.
      assertEquals("notImplemented", send(channel, "unknown", null).kind);
    }
  }

  // FileProvider keeps each authority's roots for the process, and every test has its own data
  // folder, so installApk is tried in one test only.
  @Test
  public void installApkStartsTheInstallerForAFileInTheCacheAndRefusesOthers() throws Exception {
    File apk = new File(activity.getCacheDir(), "update.apk");
    apk.createNewFile();
    assertEquals(true, send(INSTALLER_CHANNEL, "installApk", Map.of("filePath", apk.getPath())).value);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // The file is shared through the app's FileProvider authority, under the root named updates,
    // not by its file path.
    assertEquals("content://com.example.climbing_journal.fileprovider/updates/update.apk",
        intent.getData().toString());
    assertEquals("application/vnd.android.package-archive", intent.getType());
    // Exactly these two flags: a new task, and read access to the content URI for the app that
    // opens it.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION,
        intent.getFlags());
    // A missing filePath gives INVALID_ARGUMENT, while the system bars and backup channels in
    // these tests use INVALID_ARGS.
    assertEquals("INVALID_ARGUMENT", send(INSTALLER_CHANNEL, "installApk", Map.of()).code);
    String outside = new File(activity.getFilesDir(), "update.apk").getPath();
    // A file outside the cache directory, here in the files directory, is refused with
    // INSTALL_ERROR.
    assertEquals("INSTALL_ERROR",
        send(INSTALLER_CHANNEL, "installApk", Map.of("filePath", outside)).code);
  }

  @Test
  public void shareAuthorityTakesThePackageFromTheActivityElseTheContext() {
    Share holder = new Share();
    // A context that reports another package shows which of the two sources the authority comes
    // from.
    holder.context = new ContextWrapper(activity) {
      @Override
      public String getPackageName() {
        return "org.other";
      }
    };
    holder.activity = activity;
    // The activity's package wins while an activity is set. With none, the context's package is
    // used. Either way it is followed by .flutter.share_provider.
    assertEquals("com.example.climbing_journal.flutter.share_provider",
        new ValueSupplier(1, holder).invoke());
    holder.activity = null;
    assertEquals("org.other.flutter.share_provider", new ValueSupplier(1, holder).invoke());
  }

  @Test
  public void setAlwaysVisibleHidesAndShowsTheNavigationBar() {
    assertEquals("INVALID_ARGS", send(SYSTEM_BARS_CHANNEL, "setAlwaysVisible", Map.of()).code);
    // The refused call leaves the flag at its default, true.
    assertTrue(activity.navigationAlwaysVisible);
    Reply hidden = send(SYSTEM_BARS_CHANNEL, "setAlwaysVisible", Map.of("alwaysVisible", false));
    assertFalse(navigationBarVisible());
    assertEquals("success", hidden.kind);
    assertFalse(activity.navigationAlwaysVisible);
    // While hidden, the bars can still be revealed briefly by a swipe.
    assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
        activity.getWindow().getInsetsController().getSystemBarsBehavior());
    send(SYSTEM_BARS_CHANNEL, "setAlwaysVisible", Map.of("alwaysVisible", true));
    assertTrue(navigationBarVisible());
    assertTrue(activity.navigationAlwaysVisible);
  }

  @Test
  public void regainingFocusReappliesTheRecordedChoice() {
    // Sets the recorded choice directly, as the channel would, so only the focus callback applies
    // it.
    activity.navigationAlwaysVisible = false;
    activity.onWindowFocusChanged(true);
    assertFalse(navigationBarVisible());
  }
}
