/*
 * Robolectric tests of FotoFuerMichApp.onCreate: crash reporting through ACRA and switching on
 * WebView debugging. RecordingWebView, installed as a shadow by @Config, replaces the static
 * setWebContentsDebuggingEnabled so the test can see whether it was called and with what value.
 */
package at.braroro.mfs.fotofuermich;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FotoFuerMichAppTest.RecordingWebView.class)
public class FotoFuerMichAppTest {

	/** Records what the app asks of WebView's debugging switch. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Null means the switch was never called, so each check resets it first.
		 */
		static Boolean debugging;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			debugging = enabled;
		}
	}

	@Test
	public void crashShowsToastAndMailsReport() throws Exception {
		FotoFuerMichApp app = (FotoFuerMichApp) RuntimeEnvironment.getApplication();
		// ACRA keeps the application of an earlier test in a static field; let it bind to this one.
		Field bound = ACRA.class.getDeclaredField("mApplication");
		bound.setAccessible(true);
		bound.set(null, null);
		// Running onCreate again sets ACRA up against this application.
		app.onCreate();

		ACRA.getErrorReporter().handleException(new RuntimeException("some message"));

		Intent mail = null;
		// The toast and the mail intent arrive asynchronously, so the loop sleeps and drains the
		// main looper until both are seen or 5 s have passed.
		long deadline = System.currentTimeMillis() + 5000;
		while ((mail == null || ShadowToast.getTextOfLatestToast() == null) && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (mail == null)
				mail = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
		assertNotNull(mail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body must carry the exception's message.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("some message"));
	}

	@Test
	public void webViewDebuggingOnlyWhenDebuggable() {
		FotoFuerMichApp app = (FotoFuerMichApp) RuntimeEnvironment.getApplication();
		RecordingWebView.debugging = null;
		// With the debuggable flag cleared, the expected value is null, meaning no call at all
		// rather than a call with false.
		app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		app.onCreate();
		assertEquals(null, RecordingWebView.debugging);

		// Setting the flag and running onCreate again must switch debugging on.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		app.onCreate();
		assertTrue(RecordingWebView.debugging);
	}
}
