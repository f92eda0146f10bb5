/*
 * Robolectric tests that boot the real MainActivity and reach the CountryPicker plug-in through
 * Cordova's plug-in manager. The web view comes from CordovaActivity's private appView field by
 * reflection. run() calls the plug-in's run action with a CallbackContext that collects results in
 * answers, then drains the main looper so the dialog and any answer appear.
 */
package at.braroro.mfs.countrypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;

import at.braroro.mfs.fotofuermich.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

	private MainActivity activity;
	private CordovaWebView appView;
	private final List<PluginResult> answers = new ArrayList<PluginResult>();

	@Before
	public void startCordova() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// appView is private in CordovaActivity, so it is reached by reflection.
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		appView = (CordovaWebView) field.get(activity);
	}

	@Test
	public void launcherReadsConfigAndRegistersPlugin() {
		// The start URL must come from the config that MainActivity loads.
		assertEquals("https://localhost/index.html", appView.getUrl());
		assertTrue(appView.getPluginManager().getPlugin("CountryPicker") instanceof CountryPicker);
	}

	@Test
	public void runAsksOnceThenAnswersSavedLocale() throws Exception {
		run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The dialog cannot be cancelled, so the user has to choose a country.
		assertFalse(shadowOf(dialog).isCancelable());
		ListAdapter items = dialog.getListView().getAdapter();
		assertEquals(4, items.getCount());
		assertEquals("Österreich", items.getItem(0));
		assertEquals("Schweiz", items.getItem(1));
		assertEquals("Deutschland", items.getItem(2));
		assertEquals("Italien", items.getItem(3));
		// Nothing is answered until an item is chosen.
		assertTrue(answers.isEmpty());

		// Choosing item 1 (Schweiz) answers de_CH and stores it under "locale" in the "userdata"
		// preferences.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("de_CH", answers.get(0).getStrMessage());
		assertEquals("de_CH", activity.getSharedPreferences("userdata", 0).getString("locale", null));

		// A second run answers from the saved locale: answers grows to two, and the latest dialog
		// is still the first one, so no new dialog was shown.
		run();
		assertEquals(2, answers.size());
		assertEquals("de_CH", answers.get(1).getStrMessage());
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	private void run() throws Exception {
		CountryPicker picker = (CountryPicker) appView.getPluginManager().getPlugin("CountryPicker");
		// execute has to report that it handled the "run" action.
		assertTrue(picker.execute("run", new JSONArray(), new CallbackContext("1", appView) {
			@Override
			public void sendPluginResult(PluginResult result) {
				answers.add(result);
			}
		}));
		// Dialog creation and callbacks are posted to the main looper, so it is drained before the
		// caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
