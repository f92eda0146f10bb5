/*
 * Makes three screenshots in one run: the Cordova start screen, the chooser's folder grid over
 * five images in two buckets, and the first folder's images with two picks. MediaImages has to
 * fill the media store before the chooser starts, because the folder loader queries as soon as it
 * starts. settle() then gives the loader and the image loader time to deliver.
 */
package at.braroro.mfs.fotofuermich;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrino.MediaImages;
import com.galrino.MultiImageChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example, not a test: runs the app's screens under Robolectric, its host here, and
 * saves a PNG of each into target/screens/.
 * mvn -q test -Dtest=StartScreens -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

	@Test
	public void start() throws Exception {
		save(Robolectric.buildActivity(MainActivity.class).setup().get(), "main");

		MediaImages media = new MediaImages(RuntimeEnvironment.getApplication());
		// dateAdded runs 1 to 5, so the Urlaub images are the newest and Urlaub is listed as the
		// first folder.
		media.add("Camera", 1, 640, 480, Color.rgb(0x3F, 0x51, 0xB5), 0, 1);
		media.add("Camera", 1, 480, 640, Color.rgb(0x4C, 0xAF, 0x50), 0, 2);
		media.add("Urlaub", 2, 640, 480, Color.rgb(0xE9, 0x1E, 0x63), 0, 3);
		media.add("Urlaub", 2, 640, 480, Color.rgb(0x00, 0x96, 0x88), 0, 4);
		media.add("Urlaub", 2, 480, 640, Color.rgb(0x9C, 0x27, 0xB0), 0, 5);
		MultiImageChooserActivity chooser = Robolectric.buildActivity(MultiImageChooserActivity.class).setup().get();
		GridView folders = (GridView) chooser.findViewById(R.id.gridview);
		settle();
		save(chooser, "folders");

		// Position getNumColumns is the first real folder after the row of empty cells, here
		// Urlaub.
		folders.performItemClick(null, folders.getNumColumns(), 0);
		settle();
		// The image grid is the second child of content, added by addContentView after the
		// fragment's view.
		GridView images = (GridView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(1);
		// The second image is picked before the first, so the screenshot shows number 1 on the
		// second cell and 2 on the first.
		images.performItemClick(null, images.getNumColumns() + 1, 0);
		images.performItemClick(null, images.getNumColumns(), 0);
		settle();
		save(chooser, "images");
	}

	/** Lets the folder loader and the image loader's threads finish and their results show. */
	private static void settle() throws InterruptedException {
		// Sleeps and idles for a fixed 2 s in total, with no condition to end it sooner.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(file.getAbsolutePath());
	}
}
