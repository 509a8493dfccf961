/*
 * Runnable queued on the BackupManager executor. It parses the tree URI, runs writeBackup off the
 * main thread, and passes the outcome to ReplyRunnable: 1 with the result map on success, or 2
 * with the exception on failure.
 */
package backup;

import reply.ReplyRunnable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class BackupWriteTask implements Runnable {
  public final BackupManager manager;
  public final MethodChannel.Result result;
  public final String treeUri;
  public final String fileName;
  public final String content;
  public final Integer retainedCount;
  public BackupWriteTask(BackupManager manager, String treeUri, String fileName,
      String content, Integer retainedCount, MethodChannel.Result result) {
    this.manager = manager;
    this.treeUri = treeUri;
    this.fileName = fileName;
    this.content = content;
    this.retainedCount = retainedCount;
    this.result = result;
  }
  @Override
  public final void run() {
    try {
      Uri treeUriParsed = Uri.parse(treeUri);
      Intrinsics.checkNotNullExpressionValue(
          treeUriParsed, "parse(...)");
      Map writeResult = manager.writeBackup(
          treeUriParsed, fileName, content, retainedCount);
      // Flutter results must be answered on the platform thread, so both replies are posted to the
      // main looper instead of being sent from the worker.
      new Handler(Looper.getMainLooper()).post(
          new ReplyRunnable(result, 1, writeResult));
    } catch (Exception exception) {
      new Handler(Looper.getMainLooper()).post(
          new ReplyRunnable(result, 2, exception));
    }
  }
}
