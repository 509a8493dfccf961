/*
 * Writes JSON backups into a storage-access tree the user picked, then prunes older ones.
 * writeBackup creates the document, writes it, reads it back, and checks through findBackupFile
 * that the name still points to the same document. It then calls rotateBackups with the new file
 * as the one to keep. Rotation lists the direct children whose names match BackupNames. It keeps
 * the preserved file plus the retainedCount - 1 others that sort highest, and deletes the rest.
 * The activity supplies the ContentResolver, and callers queue writes on the single-thread
 * executor.
 */
package backup;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class BackupManager {

  public final Activity activity;
  /**
   * Result of an open directory picker. The handler treats a non-null value as busy and clears it
   * if launching the picker fails.
   */
  public MethodChannel.Result pendingResult;
  /**
   * One worker thread, so queued backup writes run one at a time in the order they were submitted.
   */
  public final ExecutorService executor;

  public BackupManager(Activity activity) {
    this.activity = activity;
    executor = Executors.newSingleThreadExecutor();
  }

  /**
   * Looks only at direct children of the tree root and returns the document URI of the first one
   * whose display name equals name, or null if none does. Throws when the provider returns no
   * cursor. The cursor is closed on both the normal and the failing path.
   */
  public final Uri findBackupFile(
      Uri rootUri, String name) throws IOException {
    String docId = DocumentsContract.getTreeDocumentId(rootUri);
    Uri childrenUri =
        DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, docId);
    Cursor cursor = activity.getContentResolver().query(
        childrenUri,
        new String[]{
          DocumentsContract.Document.COLUMN_DOCUMENT_ID,
          DocumentsContract.Document.COLUMN_DISPLAY_NAME,
        },
        null, null, null);
    if (cursor == null)
      throw new IllegalStateException("Cannot list backup directory");
    Uri found = null;
    try {
      while (cursor.moveToNext())
        if (Intrinsics.areEqual(cursor.getString(1), name)) {
          found = DocumentsContract.buildDocumentUriUsingTree(
              rootUri, cursor.getString(0));
          break;
        }
    } catch (Throwable error) {
      CloseableKt.closeFinally(cursor, error);
      throw error;
    }
    cursor.close();
    return found;
  }

  /**
   * Returns true only when every chosen deletion succeeds. Returns false without deleting anything
   * when preservedUri is not among the valid backups or when two entries share a display name. A
   * retainedCount outside 1..30 throws, but only after the listing is done.
   */
  public final boolean rotateBackups(
      Uri rootUri, Uri preservedUri,
      int retainedCount) throws IOException {
    ContentResolver resolver =
        activity.getContentResolver();
    String docId = DocumentsContract.getTreeDocumentId(rootUri);
    Uri childrenUri =
        DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, docId);
    List backups = new ArrayList();
    Cursor cursor = resolver.query(
        childrenUri,
        new String[]{
          DocumentsContract.Document.COLUMN_DOCUMENT_ID,
          DocumentsContract.Document.COLUMN_DISPLAY_NAME,
          DocumentsContract.Document.COLUMN_MIME_TYPE,
        },
        null, null, null);
    if (cursor == null)
      throw new IllegalStateException(
          "Cannot list backups for rotation");
    boolean success;
    try {
      while (true) {
        boolean hasNext = cursor.moveToNext();
        // success is set to true on every row, including the final check, so a listing with zero
        // rows still yields true.
        success = true;
        if (!hasNext)
          break;
        String name = cursor.getString(1);
        // Null names, names that don't match the backup pattern, and directories are skipped.
        if (name == null
            || !BackupNames.isValidName(name)
            || Intrinsics.areEqual(
                cursor.getString(2),
                DocumentsContract.Document.MIME_TYPE_DIR))
          continue;
        backups.add(
            new Pair(
                name,
                DocumentsContract.buildDocumentUriUsingTree(
                    rootUri, cursor.getString(0))));
      }
    } catch (Throwable error) {
      CloseableKt.closeFinally(cursor, error);
      throw error;
    }
    cursor.close();
    String protectedDocId = DocumentsContract.getDocumentId(
        preservedUri);
    Pair preserved = null;
    for (Iterator iterator = backups.iterator();
        iterator.hasNext();) {
      Object candidate = iterator.next();
      if (Intrinsics.areEqual(
          DocumentsContract.getDocumentId(
              (Uri) ((Pair) candidate).getSecond()),
          protectedDocId)) {
        preserved = (Pair) candidate;
        break;
      }
    }
    if (preserved == null
        || preserved.getFirst() == null) return false;
    String preservedName = (String) preserved.getFirst();
    // toMap keeps one entry per name, so a map smaller than the list means duplicate names, and
    // rotation stops with false.
    Map byName = MapsKt.toMap(backups);
    if (byName.size() != backups.size()) return false;
    List names = CollectionsKt.toList(byName.keySet());
    if (1 > retainedCount || retainedCount >= 31)
      throw new IllegalArgumentException("Failed requirement.");
    if (!BackupNames.isValidName(preservedName)
        || !names.contains(preservedName))
      throw new IllegalArgumentException("Failed requirement.");
    // others holds every valid name except the preserved one.
    ArrayList others = new ArrayList();
    for (Iterator iterator = names.iterator(); iterator.hasNext();) {
      String name = (String) iterator.next();
      if (BackupNames.isValidName(name) && !name.equals(preservedName))
        others.add(name);
    }
    Collection distinct = CollectionsKt.toList(new LinkedHashSet(others));
    // All names share a fixed-width digit layout, so reverse string order puts the highest digits
    // first.
    Comparator comparator = ComparisonsKt.reverseOrder();
    List sorted;
    if (distinct.size() <= 1) {
      sorted = CollectionsKt.toList(distinct);
    } else {
      Object[] array = distinct.toArray(new Object[0]);
      if (array.length > 1)
        Arrays.sort(array, comparator);
      sorted = Arrays.asList(array);
    }
    // The first retainedCount - 1 sorted names are kept next to the
    // preserved backup; all names after them are deleted.
    int skip = retainedCount - 1;
    if (skip < 0)
      throw new IllegalArgumentException(
          "Requested element count " + skip + " is less than zero.");
    List deleted;
    // Example: retainedCount 3 with others sorted as [d, c, b, a] gives skip 2 and remaining 2, so
    // b and a are deleted while d, c and the preserved file stay. A retainedCount of 1 deletes
    // every other backup. Fewer others than skip deletes nothing.
    if (skip == 0) {
      deleted = CollectionsKt.toList(sorted);
    } else {
      int remaining = sorted.size() - skip;
      if (remaining <= 0) {
        deleted = CollectionsKt.emptyList();
      } else if (remaining == 1) {
        if (sorted.isEmpty())
          throw new NoSuchElementException("List is empty.");
        deleted = CollectionsKt.listOf(sorted.get(sorted.size() - 1));
      } else {
        ArrayList tail = new ArrayList(remaining);
        if (sorted instanceof RandomAccess) {
          int size = sorted.size();
          for (int index = skip; index < size; index++)
            tail.add(sorted.get(index));
        } else {
          Iterator iterator = sorted.listIterator(skip);
          while (iterator.hasNext())
            tail.add(iterator.next());
        }
        deleted = tail;
      }
    }
    for (Iterator iterator = deleted.iterator(); iterator.hasNext();) {
      Object name = iterator.next();
      Uri uri = (Uri) byName.get(name);
      if (uri == null
          && !byName.containsKey(name))
        throw new NoSuchElementException(
            "Key " + name + " is missing in the map.");
      // A false return or any exception from deleteDocument marks the rotation incomplete, and the
      // loop goes on with the remaining names.
      try {
        if (DocumentsContract.deleteDocument(resolver, uri))
          continue;
      } catch (Exception error) {
      }
      success = false;
    }
    return success;
  }

  /**
   * Returns a map with the new document's URI string under path and, under rotationComplete,
   * whether rotation fully succeeded. A failure before rotation deletes the created document and
   * rethrows. A rotation failure only leaves rotationComplete false.
   */
  public final Map writeBackup(
      Uri rootUri, String fileName, String content,
      int retainedCount) throws IOException {
    ContentResolver resolver =
        activity.getContentResolver();
    String docId = DocumentsContract.getTreeDocumentId(rootUri);
    Uri rootDoc =
        DocumentsContract.buildDocumentUriUsingTree(rootUri, docId);
    // An existing name is rejected up front, so the later lookup by name can only find the
    // document created here.
    if (findBackupFile(rootUri, fileName) != null)
      throw new IllegalStateException("Backup name already exists");
    Uri targetUri = DocumentsContract.createDocument(
        resolver, rootDoc,
        "application/json",
        fileName);
    if (targetUri == null)
      throw new IllegalStateException("Cannot create backup");
    boolean rotationComplete;
    try {
      byte[] expected =
          content.getBytes(Charsets.UTF_8);
      // Mode wt truncates the file, so no earlier bytes remain after the written content.
      OutputStream outputStream =
          resolver.openOutputStream(targetUri, "wt");
      if (outputStream == null)
        throw new IllegalStateException(
            "Cannot open backup for writing");
      try {
        outputStream.write(expected);
        outputStream.flush();
      } catch (Throwable error) {
        CloseableKt.closeFinally(outputStream, error);
        throw error;
      }
      outputStream.close();
      // Read the written file back and compare it with the content.
      InputStream inputStream =
          resolver.openInputStream(targetUri);
      if (inputStream == null)
        throw new IllegalStateException(
            "Cannot verify backup");
      byte[] actual;
      try {
        actual = ByteStreamsKt.readBytes(inputStream);
      } catch (Throwable error) {
        CloseableKt.closeFinally(inputStream, error);
        throw error;
      }
      inputStream.close();
      if (!Arrays.equals(actual, expected))
        throw new IllegalStateException(
            "Backup verification failed");
      // Looking the name up again and comparing document IDs detects a document stored under a
      // different display name or a clash with another document.
      Uri verifiedUri =
        findBackupFile(rootUri, fileName);
      if (verifiedUri == null)
        throw new IllegalStateException(
            "Provider changed the backup name");
      if (!Intrinsics.areEqual(
          DocumentsContract.getDocumentId(verifiedUri),
          DocumentsContract.getDocumentId(targetUri)))
        throw new IllegalStateException(
            "Backup name conflict");
      rotationComplete = false;
    } catch (Exception error) {
      // Errors during cleanup are dropped, so the caller sees the original failure.
      try {
        DocumentsContract.deleteDocument(
            resolver, targetUri);
      } catch (Exception cleanupError) {
      }
      throw error;
    }
    // Rotation runs only after the new file is verified, and it protects that file by its URI.
    try {
      rotationComplete =
          rotateBackups(rootUri, targetUri, retainedCount);
    } catch (Exception error) {
    }
    return MapsKt.mapOf(new Pair[]{
        new Pair("path", targetUri.toString()),
        new Pair("rotationComplete",
            rotationComplete)});
  }
}
