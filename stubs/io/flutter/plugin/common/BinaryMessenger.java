// Stand-in for Flutter's BinaryMessenger: channels register their handlers here, and send() plays
// the Dart side, handing a call to a channel by name and returning the Reply it gets.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  public Reply send(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
    return reply;
  }

  /** What the Dart side receives: null until answered, then "success", "error" or "notImplemented". */
  public static final class Reply implements MethodChannel.Result {
    public String kind;
    public Object value;
    public String code;
    public String message;

    @Override
    public void success(Object result) {
      kind = "success";
      value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      kind = "error";
      code = errorCode;
      message = errorMessage;
    }

    @Override
    public void notImplemented() {
      kind = "notImplemented";
    }

    @Override
    public String toString() {
      return kind == null ? "pending" : kind.equals("error") ? "error " + code + ": " + message : kind + " " + value;
    }
  }
}
