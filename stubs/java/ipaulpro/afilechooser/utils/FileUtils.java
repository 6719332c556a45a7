// Stand-in for aFileChooser's ipaulpro.afilechooser.utils.FileUtils, written from this app's calls only
// (the library is not served in a version with them): the get-content intent, and a Uri's file path.
package ipaulpro.afilechooser.utils;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class FileUtils {

	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	// A file: Uri's path, else the content resolver's _data column (null when it has none).
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
		} finally {
			cursor.close();
		}
	}

	public static File getFile(Context context, Uri uri) {
		String path = getPath(context, uri);
		return path == null ? null : new File(path);
	}
}
