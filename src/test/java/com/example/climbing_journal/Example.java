/*
 * Runs one Robolectric session that calls each channel as Dart would and prints each Reply. It
 * installs an APK from the cache, reads the share provider authority, picks a backup folder, makes
 * three dated backup writes with retainedCount 2, saves to a chosen document, and hides then shows
 * the navigation bar. Picker answers go through receiveResult with RESULT_OK. idle drains the
 * backup executor and the main looper before a reply or the window state is read.
 */
package com.example.climbing_journal;

import static com.example.climbing_journal.MainActivity.BACKUP_CHANNEL;
import static com.example.climbing_journal.MainActivity.INSTALLER_CHANNEL;
import static com.example.climbing_journal.MainActivity.SYSTEM_BARS_CHANNEL;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.WindowInsets;

import backup.BackupManager;
import backup.ValueSupplier;

import dev.fluttercommunity.plus.share.Share;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainActivity and plays the Dart side on each channel, printing what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  /**
   * send hands each call straight to the registered handler; its Reply may stay pending until idle
   * runs.
   */
  private final BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor();

  private void pick(Uri chosen) {
    // Takes the started picker intent and answers it with RESULT_OK and the chosen URI.
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
  }

  private void idle() throws Exception {
    ((BackupManager) activity.lazyBackupManager.getValue()).executor.submit(() -> {}).get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void run() throws Exception {
    // MainActivityTest shows installApk succeeding for a file in the cache directory and refusing
    // one under getFilesDir.
    File apk = new File(activity.getCacheDir(), "update.apk");
    apk.createNewFile();
    System.out.println("installApk: " + dart.send(INSTALLER_CHANNEL, "installApk", Map.of("filePath", apk.getPath())));
    Intent started = shadowOf(activity).getNextStartedActivity();
    System.out.println("started: " + started.getAction() + " " + started.getData() + " " + started.getType());
    Share share = new Share();
    share.activity = activity;
    // Tag 1 yields the share provider authority, here taken from the activity's package.
    System.out.println("share authority: " + new ValueSupplier(1, share).invoke());

    ProviderInfo storage = new ProviderInfo();
    storage.authority = "com.android.externalstorage.documents";
    storage.exported = true;
    Robolectric.buildContentProvider(storage.FolderDocumentsProvider.class).create(storage);
    File folder = new File(activity.getFilesDir(), "backups");
    folder.mkdir();
    BinaryMessenger.Reply handle = dart.send(BACKUP_CHANNEL, "selectBackupDirectory", null);
    // The value of the handle Reply is the tree URI string that each write passes back as handle.
    pick(DocumentsContract.buildTreeDocumentUri(storage.authority, folder.getAbsolutePath()));
    System.out.println("selectBackupDirectory: " + handle);
    // With retainedCount 2, the third write should leave only the 02 and 03 backups behind.
    for (String day : new String[] {"01", "02", "03"}) {
      BinaryMessenger.Reply written = dart.send(BACKUP_CHANNEL, "writeBackupDirectory", Map.of("handle", handle.value,
          "fileName", "backup_202412" + day + "_120000.json", "content", "{\"day\":" + day + "}", "retainedCount", 2));
      idle();
      System.out.println("writeBackupDirectory: " + written);
    }
    System.out.println("backups left: " + Arrays.toString(folder.list()));
    BinaryMessenger.Reply saved = dart.send(BACKUP_CHANNEL, "saveFile", Map.of("content", "{\"routes\":3}", "fileName", "export.json"));
    File export = new File(folder, "export.json");
    // A plain document URI. Opening it in write mode creates export.json, which the save then
    // fills.
    pick(DocumentsContract.buildDocumentUri(storage.authority, export.getAbsolutePath()));
    System.out.println("saveFile: " + saved + ", content " + Files.readString(export.toPath()));

    for (boolean visible : new boolean[] {false, true}) {
      BinaryMessenger.Reply reply = dart.send(SYSTEM_BARS_CHANNEL, "setAlwaysVisible", Map.of("alwaysVisible", visible));
      // Runs posted main-thread work so the window insets reflect the new choice.
      idle();
      System.out.println("setAlwaysVisible " + visible + ": " + reply + ", navigation bar visible "
          + activity.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
    }
  }
}
