/*
 * Single backup-name rule: backup_, eight digits, underscore, six digits, .json, matched against
 * the whole name.
 */
package backup;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public abstract class BackupNames {
  public static final Regex namePattern =
      new Regex("backup_\\d{8}_\\d{6}\\.json");

  public static boolean isValidName(String input) {
    Intrinsics.checkNotNullParameter(input, "name");
    return namePattern.matches(input);
  }
}
