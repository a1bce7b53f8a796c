/*
 * Turns a Uri from a picker into a filesystem path. getPath sorts document Uris by provider
 * authority and other Uris by scheme. Every branch that needs a lookup goes through getDataColumn,
 * which queries the "_data" column of a content Uri. Any case it cannot resolve returns null, so
 * callers must handle null.
 */
package obvarex.p2pipcam.zxingtwodimensioncode;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked image's content or document Uri to a file path.
 */
public class Utils {

	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			// External storage ids are split at the colon into a volume and a relative part. Only
			// the primary volume is mapped, by joining the relative part onto the external storage
			// directory; other volumes fall through to null.
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				long id;
				try {
					// A download document id is parsed as a numeric row id. A non-numeric id
					// yields null instead of an exception.
					id = Long.parseLong(docId);
				} catch (NumberFormatException e) {
					return null;
				}
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), id);
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				// For a type other than image, video or audio, contentUri stays null, and
				// getDataColumn then returns null without querying.
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The part after the colon is bound as the _id selection argument, so the query
				// targets that one media row.
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Returns the _data value of the first row the query finds. It returns null when the Uri is
	 * null, when the resolver gives no cursor or when the cursor is empty.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		if (uri == null)
			return null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
