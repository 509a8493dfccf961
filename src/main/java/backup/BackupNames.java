package backup;

import E2.i_2;

public abstract class BackupNames {
  public static final M2.c_2 namePattern =
      new M2.c_2("backup_\\d{8}_\\d{6}\\.json");

  /**
   * matches() requires the whole name to fit the pattern, not just a substring.
   */
  public static boolean isValidName(String input) {
    i_2.e("name", input);
    M2.c_2 pattern = BackupNames.namePattern;
    return pattern.j.matcher(input).matches();
  }
}
