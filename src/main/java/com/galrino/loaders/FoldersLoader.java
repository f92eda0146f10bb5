/*
 * Background loader that groups every media-store image by bucket into the folder list.
 * onStartLoading forces a fresh load each time, so every start rereads the store instead of
 * reusing an earlier result. The DATE_ADDED DESC order and the LinkedHashMap together fix both the
 * order of folders and each folder's cover.
 */
package com.galrino.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galrino.entity.Folder;
import com.galrino.entity.Image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the media store's images, newest first, and gives one Folder per bucket in the order the
 * buckets are first seen. A folder's cover is its first (newest) image.
 */
public class FoldersLoader extends AsyncTaskLoader<List<Folder>> {

	/**
	 * The column order fixes the indexes read below: 0 is the id, 1 the bucket id, 2 the bucket
	 * name.
	 */
	private static final String[] PROJECTION = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	public FoldersLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public List<Folder> loadInBackground() {
		Map<Long, Folder> folders = new LinkedHashMap<Long, Folder>();
		Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Image image = new Image(cursor.getLong(0), cursor.getString(2), cursor.getLong(1));
				Folder folder = folders.get(image.getBucketId());
				// Rows Camera(3), Urlaub(2), Camera(1) give Camera first with cover 3, then
				// Urlaub; later rows of a bucket only bump its counter.
				if (folder == null)
					folders.put(image.getBucketId(), new Folder(image.getBucketId(), image.getBucketName(), image.getId()));
				else
					folder.increaseCounter();
			}
			cursor.close();
		}
		return new ArrayList<Folder>(folders.values());
	}
}
