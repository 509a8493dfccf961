/*
 * Hosts the Flutter UI and serves three method channels, each with a BackupMethodCallHandler that
 * differs only by its integer tag. Calls that open a system picker leave a pending Result in
 * shared fields, and for a save they also leave the content. onActivityResult then takes, clears
 * and answers that Result by request code: 1002 for the backup folder and saveFileRequestCode for
 * a save. Regaining window focus re-runs SystemBarsVisibilityTask with the recorded
 * navigationAlwaysVisible choice.
 */
package com.example.climbing_journal;

import android.content.Intent;
import android.net.Uri;

import backup.BackupManager;
import backup.BackupMethodCallHandler;
import backup.SystemBarsVisibilityTask;
import backup.ValueSupplier;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.OutputStream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

public class MainActivity extends FlutterActivity {
  public static final String INSTALLER_CHANNEL = "com.example.climbing_journal/installer";
  public static final String BACKUP_CHANNEL = "com.example.climbing_journal/backup";
  public static final String SYSTEM_BARS_CHANNEL = "com.example.climbing_journal/system_bars";

  /**
   * Kotlin's lazy builds the value on the first getValue and keeps it. Callers cast it to
   * BackupManager, so they all share one pendingResult and one executor.
   */
  public final Lazy lazyBackupManager = LazyKt.lazy(new ValueSupplier(0, this));
  /** Set while the create-document picker of saveFile is open. */
  public MethodChannel.Result pendingSaveResult;
  public String pendingSaveContent;
  /**
   * Differs from 1002, the folder picker's code, so onActivityResult can tell the two results
   * apart.
   */
  public final int saveFileRequestCode = 1003;
  /** Until the Dart side sets it, the navigation bar stays as Android shows it. */
  public boolean navigationAlwaysVisible = true;

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
    new MethodChannel(messenger, INSTALLER_CHANNEL)
        .setMethodCallHandler(new BackupMethodCallHandler(this, 0));
    new MethodChannel(messenger, BACKUP_CHANNEL)
        .setMethodCallHandler(new BackupMethodCallHandler(this, 1));
    new MethodChannel(messenger, SYSTEM_BARS_CHANNEL)
        .setMethodCallHandler(new BackupMethodCallHandler(this, 2));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled picker or an empty result gives a null uri, which both branches answer as
    // success(null), not as an error.
    Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
    if (requestCode == 1002) {
      BackupManager backupManager = (BackupManager) lazyBackupManager.getValue();
      MethodChannel.Result result = backupManager.pendingResult;
      // Cleared before anything else, so the folder picker can be asked for again whatever
      // follows; a result with nothing pending returns quietly.
      backupManager.pendingResult = null;
      if (result == null) return;
      if (uri != null) {
        // The persistable grant keeps read and write access to the chosen tree across restarts, so
        // later backup writes need no new pick.
        getContentResolver().takePersistableUriPermission(uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
      result.success(uri == null ? null : uri.toString());
    } else if (requestCode == saveFileRequestCode) {
      MethodChannel.Result result = pendingSaveResult;
      String content = pendingSaveContent;
      // Both fields are cleared before the write, so even a failed save leaves nothing pending.
      pendingSaveResult = null;
      pendingSaveContent = null;
      if (result == null) return;
      if (uri == null) {
        result.success(null);
        return;
      }
      // Mode wt truncates an existing document, so no bytes of older, longer content remain.
      try (OutputStream outputStream = getContentResolver().openOutputStream(uri, "wt")) {
        outputStream.write(content.getBytes(Charsets.UTF_8));
      } catch (Exception error) {
        result.error("SAVE_ERROR", error.getMessage(), null);
        return;
      }
      result.success(uri.toString());
    }
  }

  /** Re-applies the recorded navigation bar choice, which Android may have undone meanwhile. */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) new SystemBarsVisibilityTask(this, null, navigationAlwaysVisible, null).run();
  }
}
