/*
 * Routes Flutter method calls to native code. The kind value picks which methods this instance
 * answers: 0 handles installApk, 1 handles the backup-directory and save-file methods, and any
 * other value handles setAlwaysVisible. Unknown method names get notImplemented. Directory picking
 * and saving only launch an activity and store the pending result. Backup writes are queued on the
 * BackupManager executor and answered later by BackupWriteTask. Visibility changes are posted to
 * the decor view.
 */
package backup;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.climbing_journal.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class BackupMethodCallHandler
    implements MethodChannel.MethodCallHandler {
  public final MainActivity activity;
  public BackupMethodCallHandler(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }
  public final int kind;
  @Override
  public final void onMethodCall(MethodCall call,
      MethodChannel.Result result) {switch (kind) {
    case 0:
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");
      if (!Intrinsics.areEqual(call.method, "installApk")) {
        result.notImplemented(); return;
      }
      String filePath = (String) call.argument("filePath");
      if (filePath == null) {
          result.error("INVALID_ARGUMENT", "File path is required", null);
          return; }
      try {
          File file = new File(filePath);
          // The authority is the package name plus .fileprovider. A file outside the provider's
          // configured paths makes getUriForFile throw, which is reported as INSTALL_ERROR.
          Uri uri = FileProvider.getUriForFile(
              activity,
              activity.getApplicationContext().getPackageName() + ".fileprovider",
              file
          );
          Intent intent = new Intent(Intent.ACTION_VIEW);
          // setFlags replaces all flags, so the read grant has to be added after it.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setDataAndType(uri, "application/vnd.android.package-archive");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          activity.startActivity(intent);
          result.success(true);
      } catch (Exception e) {
          result.error("INSTALL_ERROR", e.getMessage(), null);
      }
      break;
    case 1:
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");
      // Every call on this channel goes through the BackupManager obtained from the activity's
      // lazy holder.
      BackupManager backupManager =
          (BackupManager) activity.lazyBackupManager.getValue();
      String method = call.method;
      if (Intrinsics.areEqual(
          method, "selectBackupDirectory")) {
        // Only one directory picker may be pending. A second call fails with BUSY instead of
        // overwriting the stored result.
        if (backupManager.pendingResult != null) {
          result.error("BUSY",
              "Directory picker is already open", null);
          break;
        }
        backupManager.pendingResult = result;
        Intent pickDirectoryIntent = new Intent(
            Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Requests read, write, persistable and prefix grants, so the whole
        // tree can be used again later.
        pickDirectoryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        try {
          // The picker is launched with request code 1002. pendingResult is cleared here only when
          // the launch itself throws.
          backupManager.activity.startActivityForResult(
              pickDirectoryIntent, 1002);
        } catch (Exception error) {
          backupManager.pendingResult = null;
          result.error("PICKER_ERROR",
              error.getMessage(), null);
        }
      } else if (Intrinsics.areEqual(
          method, "writeBackupDirectory")) {
        String treeUri =
            (String) call.argument("handle");
        String fileName =
            (String) call.argument("fileName");
        String content =
            (String) call.argument("content");
        Integer retainedCount =
            (Integer) call.argument("retainedCount");
        // These checks match what rotateBackups requires, so bad input fails here with
        // INVALID_ARGS instead of on the worker thread. For example, a retainedCount of 31 or a
        // fileName that doesn't match the backup pattern is rejected.
        if (treeUri == null || content == null
            || fileName == null
            || !BackupNames.isValidName(fileName)
            || retainedCount == null
            || 1 > retainedCount
            || retainedCount >= 31) {
          result.error("INVALID_ARGS",
              "Invalid backup arguments", null);
          break;
        }
        // result is not answered here. The task replies on the main thread once the write
        // finishes.
        backupManager.executor.execute(
            new BackupWriteTask(backupManager, treeUri,
                fileName, content,
                retainedCount, result));
      } else if (Intrinsics.areEqual(call.method, "saveFile")) {
        String content =
            (String) call.argument("content");
        String fileName =
            (String) call.argument("fileName");
        if (content == null || fileName == null) {
          result.error("INVALID_ARGS",
              "content and fileName are required", null); break; }
        // Content and result are stored on the activity before the launch. Both are cleared if the
        // launch throws, so a later call isn't seen as busy.
        if (activity.pendingSaveResult != null) {
          result.error("BUSY",
              "A backup picker is already open", null);
          break;
        }
        activity.pendingSaveContent = content;
        activity.pendingSaveResult = result;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        try {
          activity.startActivityForResult
              (intent, activity.saveFileRequestCode);
        } catch (Exception e) {
          activity.pendingSaveContent = null;
          activity.pendingSaveResult = null;
          result.error("PICKER_ERROR", e.getMessage(), null);
        }
      } else {
          result.notImplemented();
      }
      break;
    default:
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");
      if (Intrinsics.areEqual(
          call.method,
          "setAlwaysVisible")) {
        Boolean alwaysVisible =
            (Boolean) call.argument("alwaysVisible");
        if (alwaysVisible == null) {
          result.error("INVALID_ARGS",
              "alwaysVisible must be a boolean", null); } else {
          VisibilitySupplier updateVisibility = new VisibilitySupplier(
              activity, alwaysVisible);
          // Posting to the decor view runs the change on the UI thread. The VisibilitySupplier
          // callback records the new setting on the activity once the bars have changed.
          activity.getWindow().getDecorView().post(
              new SystemBarsVisibilityTask(activity, result, alwaysVisible,
                  updateVisibility));
        }
      } else {
          result.notImplemented();
      }
      break;
    }
  }
}
