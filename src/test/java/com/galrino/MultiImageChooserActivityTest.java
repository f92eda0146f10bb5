/*
 * Robolectric tests that drive MultiImageChooserActivity through its folder grid, image grid and
 * done action, over images that MediaImages writes. Both grids open with a row of empty cells, so
 * the first folder or image sits at position getNumColumns: 2 folder columns and 3 image columns
 * in portrait. The folder loader and the done action finish off the main thread, so waitFor polls
 * while draining the main looper.
 */
package com.galrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import at.braroro.mfs.fotofuermich.R;

import com.galrino.entity.FileObject;
import com.galrino.entity.Folder;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiImageChooserActivityTest {

	private MediaImages media;
	private MultiImageChooserActivity activity;

	@Before
	public void setUp() {
		media = new MediaImages(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// The image loader is bound to one application; each test runs its own.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void foldersGridListsEachBucketAfterEmptyCells() throws Exception {
		media.add("Camera", 1, 40, 30, Color.RED, 0, 1);
		long urlaub = media.add("Urlaub", 2, 40, 30, Color.GREEN, 0, 2);
		long cover = media.add("Camera", 1, 40, 30, Color.BLUE, 0, 3);
		GridView folders = start(new Intent());

		ListAdapter adapter = folders.getAdapter();
		// Two folders after two empty cells give 4 items.
		assertEquals(4, adapter.getCount());
		assertEquals(null, adapter.getItem(1));
		// Camera counts 2 and its cover is the newest Camera image (dateAdded 3). The icon colour
		// is checked by sampling one pixel.
		assertFolder(adapter, 2, "Camera", "2", cover, 0xFFFF5722);
		assertFolder(adapter, 3, "Urlaub", "1", urlaub, 0xFFFFC107);
	}

	@Test
	public void picksAreNumberedInOrderAndKeptAcrossFolders() throws Exception {
		media.add("Urlaub", 2, 40, 30, Color.RED, 0, 1);
		media.add("Urlaub", 2, 40, 30, Color.GREEN, 0, 2);
		media.add("Urlaub", 2, 40, 30, Color.BLUE, 0, 3);
		GridView folders = start(new Intent());
		GridView images = open(folders);

		// Positions 3, 4 and 5 are the three images, newest first, after the 3 empty cells.
		tap(images, 3);
		tap(images, 4);
		tap(images, 5);
		assertNumbers(images, "1", "2", "3");
		// Unpicking the first pick renumbers the rest: null, 1, 2.
		tap(images, 3);
		assertNumbers(images, null, "1", "2");

		activity.onBackPressed();
		assertEquals(View.VISIBLE, folders.getVisibility());
		// Reopening the folder shows the same picks, since they live in the activity's map rather
		// than in the grid.
		images = open(folders);
		assertNumbers(images, null, "1", "2");
	}

	@Test
	public void pickBeyondMaxImagesIsRefused() throws Exception {
		media.add("Urlaub", 2, 40, 30, Color.RED, 0, 1);
		media.add("Urlaub", 2, 40, 30, Color.GREEN, 0, 2);
		media.add("Urlaub", 2, 40, 30, Color.BLUE, 0, 3);
		// "MAX_IMAGES" is the extra key the chooser reads.
		GridView images = open(start(new Intent().putExtra("MAX_IMAGES", 2)));

		tap(images, 3);
		tap(images, 4);
		tap(images, 5);
		// The third tap is refused: its cell stays unchecked and the maximum toast names the
		// limit.
		assertNumbers(images, "1", "2", null);
		assertEquals(activity.getString(R.string.maximum_part, 2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doneReturnsScaledJpegsInPickOrder() throws Exception {
		media.add("Urlaub", 2, 800, 600, Color.RED, 0, 2);
		media.add("Urlaub", 2, 600, 800, Color.BLUE, 90, 1);
		// The newest image, IMG_2 at 800x600, sits at position 3, and IMG_1 at 600x800 sits at
		// position 4.
		GridView images = open(start(new Intent().putExtra("WIDTH", 400).putExtra("HEIGHT", 400).putExtra("QUALITY", 80)));
		tap(images, 3);
		tap(images, 4);

		ArrayList<FileObject> files = done();
		assertEquals(2, files.size());
		// 800x600 within 400x400 scales by 0.5 to 400x300; 600x800 scales by min(0.667, 0.5) to
		// 300x400 and keeps its orientation of 90 as the rotation.
		assertScaled(files.get(0), "IMG_2.jpg", 400, 300, 0);
		assertScaled(files.get(1), "IMG_1.jpg", 300, 400, 90);
	}

	@Test
	public void doneWithoutBoundsKeepsTheImageSize() throws Exception {
		media.add("Urlaub", 2, 800, 600, Color.RED, 0, 2);
		GridView images = open(start(new Intent()));
		tap(images, 3);

		ArrayList<FileObject> files = done();
		// With no bounds, the scale stays 1 and the size is kept.
		assertScaled(files.get(0), "IMG_2.jpg", 800, 600, 0);
	}

	@Test
	public void backFromFoldersCancels() throws Exception {
		media.add("Camera", 1, 40, 30, Color.RED, 0, 1);
		start(new Intent());
		// Back on the folder screen finishes with RESULT_CANCELED.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	private GridView start(Intent intent) throws Exception {
		intent.setClass(RuntimeEnvironment.getApplication(), MultiImageChooserActivity.class);
		activity = Robolectric.buildActivity(MultiImageChooserActivity.class, intent).setup().get();
		final GridView folders = (GridView) activity.findViewById(R.id.gridview);
		// Waits until the adapter holds more than its row of empty cells, meaning the loader has
		// delivered at least one folder.
		waitFor(() -> folders.getAdapter().getCount() > folders.getNumColumns());
		return folders;
	}

	private GridView open(GridView folders) {
		// Opens the first folder; the new grid is the last child that addContentView put into
		// content.
		folders.performItemClick(null, folders.getNumColumns(), 0);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) content.getChildAt(content.getChildCount() - 1);
	}

	private void tap(GridView images, int position) {
		images.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses done and gives the picks that the chooser hands back. */
	@SuppressWarnings("unchecked")
	private ArrayList<FileObject> done() throws Exception {
		// Menu.FIRST is the chooser's done item. The scaling runs on a worker thread, so the
		// helper waits for finish.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return (ArrayList<FileObject>) shadowOf(activity).getResultIntent()
				.getSerializableExtra(MultiImageChooserActivity.FILE_OBJECTS_KEY);
	}

	/** Images are newest first after the grid's empty cells; null stands for an unchecked cell. */
	private void assertNumbers(GridView images, String... numbers) {
		for (int i = 0; i < numbers.length; i++) {
			// Builds each cell directly from the adapter, so the check does not depend on which
			// cells the grid has laid out.
			View cell = images.getAdapter().getView(images.getNumColumns() + i, null, images);
			TextView number = (TextView) cell.findViewById(R.id.number);
			assertEquals(numbers[i] == null ? View.GONE : View.VISIBLE, number.getVisibility());
			if (numbers[i] != null)
				assertEquals(numbers[i], number.getText().toString());
		}
	}

	private void assertFolder(ListAdapter adapter, int position, String name, String count, long cover, int iconColor) {
		assertEquals(cover, ((Folder) adapter.getItem(position)).getImageId());
		View cell = adapter.getView(position, null, null);
		assertEquals(name, ((TextView) cell.findViewById(R.id.folderName)).getText().toString());
		assertEquals(count, ((TextView) cell.findViewById(R.id.filesCount)).getText().toString());
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.folderIcon)).getDrawable();
		assertEquals(iconColor, icon.getBitmap().getPixel(16, 16));
	}

	private void assertScaled(FileObject file, String original, int width, int height, int rotation) throws Exception {
		assertTrue(file.getOriginalFileUri().endsWith("/Urlaub/" + original));
		// The reported size must equal the file's real length, and a bounds-only decode checks the
		// real format and dimensions without loading pixels.
		File scaled = new File(Uri.parse(file.getScaledFileUri()).getPath());
		assertEquals(scaled.length(), file.getFileSize());
		assertEquals(width, file.getImageWidth());
		assertEquals(height, file.getImageHeight());
		assertEquals(rotation, file.getRotation());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(scaled.getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(width, bounds.outWidth);
		assertEquals(height, bounds.outHeight);
	}

	private interface Condition {
		boolean holds();
	}

	/** The loader and the done action work on threads of their own. */
	private static void waitFor(Condition condition) throws InterruptedException {
		// Gives up after 5 s; the final assert turns a timeout into a failure.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.holds() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.holds());
	}
}
