/*
 * Keeps the media files in a list whose position gives each its content uri, so that code under
 * test can write, read and look up media through the content resolver. add() appends a file,
 * builds the id from the new list size and registers Robolectric stream suppliers for that uri.
 * call() and insert() both go through add(), and query() maps the id back to the list entry.
 * Entries are never removed: update and delete change nothing.
 */
package tw.raltelor.app.icecream.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's media store: a scanned or inserted file gets a content uri whose _data is the file. */
public class MediaStoreProvider extends ContentProvider {
	final List<File> files = new ArrayList<>();

	Uri add(File file) {
		files.add(file);
		// Ids are 1-based: the first file added gets id 1, which is why query() subtracts one.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
		resolver.registerOutputStreamSupplier(uri, () -> { try { return new FileOutputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); } });
		resolver.registerInputStreamSupplier(uri, () -> { try { return new FileInputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); } });
		return uri;
	}

	public Bundle call(String method, String path, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
		return out;
	}

	public Uri insert(Uri uri, ContentValues values) {
		// The name uses the size before add(), so the second insert writes media1.jpg and gets id
		// 2.
		return add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
	}

	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
		MatrixCursor out = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
		out.addRow(new Object[] {files.get((int) ContentUris.parseId(uri) - 1).getPath()});
		return out;
	}

	public boolean onCreate() { return true; }
	public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
	public int delete(Uri uri, String where, String[] args) { return 1; }
	public String getType(Uri uri) { return "image/jpeg"; }
}
