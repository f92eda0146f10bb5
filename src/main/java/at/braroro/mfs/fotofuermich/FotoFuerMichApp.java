/*
 * Starts crash reporting when the application process starts, using the ACRA settings in the
 * annotation: a toast message and a report with the listed fields, including logcat. In debuggable
 * builds on Android 4.4 and later, it also turns on remote debugging of WebView contents.
 */
package at.braroro.mfs.fotofuermich;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		mailTo = "support@app.example",
		mode = ReportingInteractionMode.TOAST,
		formKey = "",
		resToastText = R.string.crash_toast_text,
		logcatArguments = {"-t", "700", "-v", "long"},
                customReportContent = {
                        ReportField.APP_VERSION_CODE,
                        ReportField.APP_VERSION_NAME,
                        ReportField.ANDROID_VERSION,
                        ReportField.PHONE_MODEL,
                        ReportField.CUSTOM_DATA,
                        ReportField.STACK_TRACE,
                        ReportField.LOGCAT,
                        ReportField.APPLICATION_LOG,
                        ReportField.EVENTSLOG
                }

)
public class FotoFuerMichApp extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		ACRA.init(this);

                // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KitKat), so
                // older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // FLAG_DEBUGGABLE reflects the manifest's debuggable setting, so
                    // non-debuggable builds never enable WebView debugging.
                    if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }
	}
}
