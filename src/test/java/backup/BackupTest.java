/*
 * Robolectric tests of the backup channel. Each test starts a fresh MainActivity and registers
 * FolderDocumentsProvider, so document URIs whose IDs are absolute paths reach files in a
 * temporary folder. The tests call the channel as Dart would. Picker results are fed back with
 * receiveResult, which reaches MainActivity.onActivityResult. Writes are awaited by draining the
 * manager's executor and the main looper before their Reply is read. rotateBackups is also called
 * directly, to check which files it deletes and when it refuses.
 */
package backup;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.example.climbing_journal.MainActivity.BACKUP_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.example.climbing_journal.MainActivity;

import io.flutter.plugin.common.BinaryMessenger.Reply;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import storage.FolderDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
  static final String STORAGE = "com.android.externalstorage.documents";
  /**
   * Their sort order matches their date order: OLD comes before MIDDLE, which comes before NEW.
   */
  static final String OLD = "backup_20240101_080000.json";
  static final String MIDDLE = "backup_20240102_080000.json";
  static final String NEW = "backup_20240103_080000.json";

  /** Lists every document twice, as a provider that holds two documents with one name would. */
  public static class DoublingProvider extends FolderDocumentsProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Concatenates two identical listings, so every name appears twice.
      return new MergeCursor(new Cursor[] {super.query(uri, projection, selection, args, order),
          super.query(uri, projection, selection, args, order)});
    }
  }

  @Rule public final TemporaryFolder temporaryFolder = new TemporaryFolder();
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  /**
   * The activity's single lazily built BackupManager, whose executor write drains.
   */
  private final BackupManager manager = (BackupManager) activity.lazyBackupManager.getValue();

  private File folder() throws Exception {
    register(STORAGE, FolderDocumentsProvider.class);
    return temporaryFolder.getRoot();
  }

  private static void register(String authority, Class<? extends FolderDocumentsProvider> type) {
    ProviderInfo info = new ProviderInfo();
    info.authority = authority;
    info.exported = true;
    Robolectric.buildContentProvider(type).create(info);
  }

  private static Uri tree(String authority, File folder) {
    // Document IDs are absolute paths, the form FolderDocumentsProvider reads back with
    // getDocumentId.
    return DocumentsContract.buildTreeDocumentUri(authority, folder.getAbsolutePath());
  }

  private static Uri document(Uri tree, File file) {
    return DocumentsContract.buildDocumentUriUsingTree(tree, file.getAbsolutePath());
  }

  private static void files(File folder, String... names) throws Exception {
    // Each file holds its own name, so a later read shows whether it was overwritten.
    for (String name : names) Files.writeString(new File(folder, name).toPath(), name);
  }

  private static List<String> list(File folder) {
    String[] names = folder.list();
    // File.list has no fixed order, so the names are sorted before comparing.
    Arrays.sort(names);
    return Arrays.asList(names);
  }

  private Reply send(String method, Object arguments) {
    return activity.getFlutterEngine().getDartExecutor().send(BACKUP_CHANNEL, method, arguments);
  }

  private Reply write(File folder, String fileName, int retainedCount) throws Exception {
    Reply reply = send("writeBackupDirectory", Map.of("handle", tree(STORAGE, folder).toString(),
        "fileName", fileName, "content", "{\"routes\":[]}", "retainedCount", retainedCount));
    // Waits for an empty task on the manager's executor, then runs pending main-thread tasks. A
    // reply posted back after the write is therefore in the Reply before it is returned.
    manager.executor.submit(() -> {}).get();
    shadowOf(Looper.getMainLooper()).idle();
    return reply;
  }

  private IntentForResult picker() {
    return shadowOf(activity).getNextStartedActivityForResult();
  }

  @Test
  public void selectBackupDirectoryAnswersThePickedTreeOrNull() throws Exception {
    Uri tree = tree(STORAGE, folder());
    Reply picked = send("selectBackupDirectory", null);
    // A second call while the picker is still open is refused with BUSY.
    assertEquals("BUSY", send("selectBackupDirectory", null).code);
    IntentForResult request = picker();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
    assertEquals(1002, request.requestCode);
    shadowOf(activity).receiveResult(request.intent, RESULT_OK, new Intent().setData(tree));
    assertEquals(tree.toString(), picked.value);
    // The grant taken in onActivityResult now shows up as persisted.
    assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    Reply cancelled = send("selectBackupDirectory", null);
    shadowOf(activity).receiveResult(picker().intent, RESULT_CANCELED, null);
    // Cancelling answers success with null, not an error.
    assertEquals("success", cancelled.kind);
    assertNull(cancelled.value);
  }

  @Test
  public void writeBackupDirectoryWritesVerifiesAndKeepsTheNewest() throws Exception {
    File folder = folder();
    files(folder, OLD, NEW, "notes.txt");
    // After the write the backups are OLD, MIDDLE and NEW. Keeping the newest 2 removes OLD, while
    // notes.txt, which is not a backup name, stays.
    Reply reply = write(folder, MIDDLE, 2);
    assertEquals(Map.of("path", document(tree(STORAGE, folder), new File(folder, MIDDLE)).toString(),
        "rotationComplete", true), reply.value);
    assertEquals(List.of(MIDDLE, NEW, "notes.txt"), list(folder));
    assertEquals("{\"routes\":[]}", Files.readString(new File(folder, MIDDLE).toPath()));
  }

  @Test
  public void writeBackupDirectoryRefusesBadArgumentsAndAnExistingName() throws Exception {
    File folder = folder();
    files(folder, OLD);
    // A name not shaped like the date-stamped backup names is refused.
    assertEquals("INVALID_ARGS", write(folder, "backup_2024_0101.json", 2).code);
    assertEquals("INVALID_ARGS", write(folder, NEW, 0).code);
    // A retainedCount of 0 or 31 is refused; 1 and 2 are accepted elsewhere in these tests.
    assertEquals("INVALID_ARGS", write(folder, NEW, 31).code);
    Reply reply = write(folder, OLD, 1);
    assertEquals("BACKUP_ERROR", reply.code);
    // Writing over an existing backup fails. The checks below show OLD was neither replaced nor
    // rotated away, although only 1 was to be kept.
    assertEquals("Backup name already exists", reply.message);
    assertEquals(List.of(OLD), list(folder));
    assertEquals(OLD, Files.readString(new File(folder, OLD).toPath()));
  }

  @Test
  public void rotateBackupsDeletesOnlyOlderBackupsAndStopsOnADoubtfulListing() throws Exception {
    File folder = folder();
    Uri tree = tree(STORAGE, folder);
    files(folder, OLD, MIDDLE, NEW, "backup.json");
    // A folder with a backup name and the oldest date, and backup.json with no date, must both
    // survive rotation.
    new File(folder, "backup_20000101_000000.json").mkdir();
    // The written document gone.json is not in the listing, so rotation reports false and deletes
    // nothing: all 5 entries remain.
    assertFalse(manager.rotateBackups(tree, document(tree, new File(folder, "gone.json")), 1));
    assertEquals(5, list(folder).size());
    register("doubled", DoublingProvider.class);
    Uri doubled = tree("doubled", folder);
    // A listing with duplicate names makes rotation give up with false, again deleting nothing.
    assertFalse(manager.rotateBackups(doubled, document(doubled, new File(folder, NEW)), 1));
    assertEquals(5, list(folder).size());
    assertTrue(manager.rotateBackups(tree, document(tree, new File(folder, MIDDLE)), 2));
    // Only OLD goes. The folder and backup.json are not counted as backups, and MIDDLE and NEW are
    // the newest 2.
    assertEquals(List.of("backup.json", "backup_20000101_000000.json", MIDDLE, NEW), list(folder));
  }

  @Test
  public void saveFileWritesTheContentToTheChosenDocument() throws Exception {
    File saved = new File(folder(), "export.json");
    Map<String, String> arguments = Map.of("content", "{\"routes\":[1]}", "fileName", "export.json");
    Reply reply = send("saveFile", arguments);
    assertEquals("BUSY", send("saveFile", arguments).code);
    IntentForResult request = picker();
    assertEquals(activity.saveFileRequestCode, request.requestCode);
    // The suggested file name reaches the picker as its title extra.
    assertEquals("export.json", request.intent.getStringExtra(Intent.EXTRA_TITLE));
    Uri document = DocumentsContract.buildDocumentUri(STORAGE, saved.getAbsolutePath());
    shadowOf(activity).receiveResult(request.intent, RESULT_OK, new Intent().setData(document));
    assertEquals(document.toString(), reply.value);
    assertEquals("{\"routes\":[1]}", Files.readString(saved.toPath()));

    Reply cancelled = send("saveFile", arguments);
    shadowOf(activity).receiveResult(picker().intent, RESULT_CANCELED, null);
    assertEquals("success", cancelled.kind);
    assertNull(cancelled.value);

    Reply failed = send("saveFile", arguments);
    // This path lies below export.json, which is a file, so it cannot be opened for writing and
    // the save fails.
    Uri nowhere = DocumentsContract.buildDocumentUri(STORAGE, saved.getPath() + "/missing/x.json");
    shadowOf(activity).receiveResult(picker().intent, RESULT_OK, new Intent().setData(nowhere));
    assertEquals("SAVE_ERROR", failed.code);
    // The pending result is cleared even when the write fails.
    assertNull(activity.pendingSaveResult);
  }
}
