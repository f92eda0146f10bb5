/*
 * Test helper that fills the MediaStoreProvider registered for the "media" authority with real
 * JPEG files, so code that queries the media store and decodes _data paths sees actual images.
 * Each call writes one file and inserts a row with the columns the chooser and the folder loader
 * read.
 */
package com.galrino;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import media.MediaStoreProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes JPEG files and lists them in the stand-in media store, as a device's camera would. */
public class MediaImages {

	private final Context context;

	public MediaImages(Context context) {
		this.context = context;
		// The provider is registered here, so a MediaImages has to be created before any activity
		// queries the store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Adds a width x height image of one colour to the bucket and gives its media id. */
	public long add(String bucket, long bucketId, int width, int height, int color, int orientation, long dateAdded)
			throws IOException {
		File dir = new File(context.getFilesDir(), bucket);
		dir.mkdirs();
		// The file name comes from dateAdded, so dateAdded must be unique within a bucket or an
		// earlier file is overwritten.
		File file = new File(dir, "IMG_" + dateAdded + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		values.put(MediaStore.Images.Media.ORIENTATION, orientation);
		values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The new row's id is the last segment of the item URI that insert returns.
		return Long.parseLong(uri.getLastPathSegment());
	}
}
