/*
 * Runs a two-step picker. A DirectoryLoaderFragment lists folders, and a click on one lays a grid
 * of that folder's media-store images over it. Taps toggle picks in fileNames, which lives in the
 * activity, so picks outlast switching folders; each adapter gets the same map and is told of
 * every toggle through checkItem. The done item copies the picks, scales each one to a cache JPEG
 * on a worker thread, then returns the result and finishes on the UI thread. Bounds and quality
 * come from the intent extras read in onCreate.
 */
package com.galrino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galrino.adapters.QuickImageAdapter;
import com.galrino.entity.FileObject;
import com.galrino.entity.Folder;
import com.galrino.fragments.DirectoryLoaderFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.ScreenUtils;

/**
 * Lets the user pick images folder by folder. The extras MAX_IMAGES, WIDTH, HEIGHT and QUALITY
 * (keys in DirectoryLoaderFragment) limit the pick and size the scaled JPEG copies, which come
 * back in pick order as an ArrayList of FileObject under FILE_OBJECTS_KEY.
 */
public class MultiImageChooserActivity extends Activity implements DirectoryLoaderFragment.OnFolderClickListener, AdapterView.OnItemClickListener {

	public static final String FILE_OBJECTS_KEY = "FILE_OBJECTS";
	public static boolean useDiscCache = false;

	private static final String TAG = "MultiImageChooser";
	private static final String FOLDERS_TAG = "folders";
	/**
	 * Menu.FIRST is the id that onOptionsItemSelected matches against.
	 */
	private static final int DONE = Menu.FIRST;

	// Picked paths with their rotation, in pick order.
	private final Map<String, Integer> fileNames = new LinkedHashMap<String, Integer>();
	/**
	 * Opaque ARGB colour, passed unchanged to every QuickImageAdapter.
	 */
	private int selectedColor = 0xff32b2e1;
	/**
	 * Read from the intent in onCreate: a bound of 0 leaves that side unscaled, and maxImages
	 * equal to NOLIMIT turns the limit off.
	 */
	private int maxImages, desiredWidth, desiredHeight, quality;
	private FakeR fakeR;
	/**
	 * Found by FOLDERS_TAG after recreation, so a restored activity reuses the fragment instead of
	 * stacking a second one.
	 */
	private DirectoryLoaderFragment folders;
	/**
	 * Non-null only while a folder's grid is shown; onBackPressed uses this to tell the two
	 * screens apart.
	 */
	private View imagesView;
	private QuickImageAdapter imagesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fakeR = new FakeR(this);
		maxImages = getIntent().getIntExtra(DirectoryLoaderFragment.MAX_IMAGES_KEY, DirectoryLoaderFragment.NOLIMIT);
		desiredWidth = getIntent().getIntExtra(DirectoryLoaderFragment.WIDTH_KEY, 0);
		desiredHeight = getIntent().getIntExtra(DirectoryLoaderFragment.HEIGHT_KEY, 0);
		// Without the extra, JPEGs are written at quality 100.
		quality = getIntent().getIntExtra(DirectoryLoaderFragment.QUALITY_KEY, 100);

		// The ImageLoader is a process-wide singleton, so it gets default settings here only if
		// nothing has set it up yet.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		// On first creation the fragment is added. After a restore the FragmentManager has already
		// brought it back, and adding again would give two.
		if (savedInstanceState == null) {
			folders = new DirectoryLoaderFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, folders, FOLDERS_TAG).commit();
		} else
			folders = (DirectoryLoaderFragment) getFragmentManager().findFragmentByTag(FOLDERS_TAG);
	}

	@Override
	public void onFolderClicked(Folder folder) {
		int columns = ScreenUtils.getImageColumns(this);
		// Inflated with no parent; its layout params are supplied later by addContentView.
		imagesView = getLayoutInflater().inflate(fakeR.getId("layout", "multiselectorgrid"), null);
		GridView gridView = (GridView) imagesView.findViewById(fakeR.getId("id", "gridview"));
		gridView.setNumColumns(columns);

		imagesAdapter = new QuickImageAdapter(this, fakeR, fileNames, selectedColor, columns, getActionBar().getHeight());
		// Only _id and _data are needed: _id drives the checked state and the orientation lookup,
		// and _data is the key in fileNames. Rows come newest first, the same order FoldersLoader
		// uses to choose covers.
		imagesAdapter.changeCursor(getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] { Long.toString(folder.getId()) },
				MediaStore.Images.Media.DATE_ADDED + " DESC"));
		gridView.setAdapter(imagesAdapter);
		gridView.setOnItemClickListener(this);
		// Image loading pauses during a fling (third argument) but not during a slow scroll
		// (second).
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		// The folder view is hidden rather than removed, so Back can show it again as it was.
		folders.getView().setVisibility(View.GONE);
		// Stacks the grid on top of the fragment's view inside android.R.id.content.
		addContentView(imagesView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) imagesAdapter.getItem(position);
		String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
		String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

		// The adapter tracks checked state by _id, while the map is keyed by path. Example: with
		// maxImages 2 and two picks, a third tap shows the toast and returns before checkItem, so
		// its cell stays unchecked.
		if (imagesAdapter.isItemChecked(_id)) {
			fileNames.remove(name);
		} else if (maxImages != DirectoryLoaderFragment.NOLIMIT && fileNames.size() >= maxImages) {
			Toast.makeText(this, getString(fakeR.getId("string", "maximum_part"), maxImages), Toast.LENGTH_SHORT).show();
			return;
		} else {
			Uri photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
			// The orientation is read now, while the content URI is at hand, so the done step
			// needs no further lookup.
			fileNames.put(name, QuickImageAdapter.getOrientation(this, photoUri));
		}
		// Runs for both pick and unpick, so the adapter's state flips in step with the map change
		// above.
		imagesAdapter.checkItem(_id);
		imagesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// On the folder screen the default Back finishes the activity, and no result has been set,
		// so the caller gets RESULT_CANCELED.
		if (imagesView == null) {
			super.onBackPressed();
			return;
		}
		// Back from a folder's images returns to the folders; the picks stay in fileNames.
		((ViewGroup) imagesView.getParent()).removeView(imagesView);
		imagesView = null;
		// Drops this folder's cursor; the next folder click builds a fresh adapter anyway.
		imagesAdapter.changeCursor(null);
		folders.getView().setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// SHOW_AS_ACTION_ALWAYS keeps done in the action bar instead of the overflow menu.
		menu.add(Menu.NONE, DONE, Menu.NONE, fakeR.getId("string", "done")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != DONE)
			return super.onOptionsItemSelected(item);

		// An indeterminate dialog that cannot be cancelled, so it stays up until the worker's
		// result arrives.
		final ProgressDialog progress = ProgressDialog.show(this, getString(fakeR.getId("string", "processing_images")),
				getString(fakeR.getId("string", "this_may_take_a_few_moments")), true, false);
		// Snapshot taken on the UI thread in pick order, so the worker never iterates the live
		// map.
		final List<Map.Entry<String, Integer>> picks = new ArrayList<Map.Entry<String, Integer>>(fileNames.entrySet());
		new Thread() {
			@Override
			public void run() {
				final ArrayList<FileObject> files = new ArrayList<FileObject>();
				boolean scaled = true;
				// One failure ends the loop. The files written so far are still returned, but with
				// RESULT_CANCELED.
				try {
					for (Map.Entry<String, Integer> pick : picks)
						files.add(scale(pick.getKey(), pick.getValue()));
				} catch (IOException e) {
					Log.e(TAG, "Could not scale the picked images", e);
					scaled = false;
				}
				final int resultCode = scaled ? RESULT_OK : RESULT_CANCELED;
				// setResult and finish run on the UI thread, after the dialog is dismissed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						setResult(resultCode, new Intent().putExtra(FILE_OBJECTS_KEY, files));
						finish();
					}
				});
			}
		}.start();
		return true;
	}

	/**
	 * Writes a JPEG copy of the image at QUALITY into the cache dir, scaled down with its aspect
	 * kept to fit WIDTH x HEIGHT. A bound of 0 does not limit that side.
	 */
	private FileObject scale(String path, int rotation) throws IOException {
		// The full-size image is decoded; a null result becomes an IOException, which fails the
		// whole batch.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			throw new IOException("Cannot decode " + path);

		// The scale starts at 1 and can only shrink. For 800x600 with bounds 400x400 it is min(1,
		// 0.5, 0.667) = 0.5, giving 400x300; a 300x200 image keeps scale 1 and is never enlarged.
		float scale = 1;
		if (desiredWidth > 0)
			scale = Math.min(scale, (float) desiredWidth / bitmap.getWidth());
		if (desiredHeight > 0)
			scale = Math.min(scale, (float) desiredHeight / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);

		// createTempFile picks a unique name, so repeated runs never overwrite earlier copies.
		File file = File.createTempFile("scaled", ".jpg", getCacheDir());
		OutputStream out = new FileOutputStream(file);
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		// Both paths become file: URIs. The size is that of the JPEG just written, and the
		// rotation is passed through from the pick.
		return new FileObject(Uri.fromFile(new File(path)).toString(), Uri.fromFile(file).toString(), file.length(),
				scaled.getWidth(), scaled.getHeight(), rotation);
	}
}
