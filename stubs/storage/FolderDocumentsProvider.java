// Stand-in for the device's document storage behind the pickers' URIs: serves folders as document
// trees, a document's ID being its absolute path. The example and the tests register it, as Android
// registers its own storage provider.
package storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FolderDocumentsProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    return true;
  }

  /** Lists the children of the document that the children URI names. */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    MatrixCursor cursor = new MatrixCursor(projection);
    // Here any URI lists the children of its document, and every file is typed application/json.
    // Android's storage provider answers a document URI with that document's own row and types
    // files by their extension.
    File[] children = new File(DocumentsContract.getDocumentId(uri)).listFiles();
    for (File child : children == null ? new File[0] : children) {
      MatrixCursor.RowBuilder row = cursor.newRow();
      row.add(Document.COLUMN_DOCUMENT_ID, child.getAbsolutePath());
      row.add(Document.COLUMN_DISPLAY_NAME, child.getName());
      row.add(Document.COLUMN_MIME_TYPE, child.isDirectory() ? Document.MIME_TYPE_DIR : "application/json");
    }
    return cursor;
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class);
    File file = new File(DocumentsContract.getDocumentId(uri));
    Bundle out = new Bundle();
    if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
      File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
      try {
        // Here a taken name throws, whereas Android's storage provider picks a free name instead.
        if (!created.createNewFile()) throw new IllegalStateException("Already exists: " + created);
      } catch (IOException error) {
        throw new IllegalStateException(error);
      }
      out.putParcelable(DocumentsContract.EXTRA_URI,
          DocumentsContract.buildDocumentUriUsingTree(uri, created.getAbsolutePath()));
    } else if (!DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method) || !file.delete()) {
      throw new UnsupportedOperationException("Cannot " + method + " " + file);
    }
    return out;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(
        new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
