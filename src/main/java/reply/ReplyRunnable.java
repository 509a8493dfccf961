package reply;

import io.flutter.plugin.common.MethodChannel;

/** Answers a backup write on the main thread: tag 1 passes the result map, tag 2 the exception. */
public final class ReplyRunnable implements Runnable {
  public final MethodChannel.Result result;
  public final int tag;
  public final Object payload;

  public ReplyRunnable(MethodChannel.Result result, int tag, Object payload) {
    this.result = result;
    this.tag = tag;
    this.payload = payload;
  }

  @Override
  public final void run() {
    if (tag == 1) {
      result.success(payload);
    } else {
      result.error("BACKUP_ERROR", ((Exception) payload).getMessage(), null);
    }
  }
}
