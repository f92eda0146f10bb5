/*
 * Decides whether the app must ask the user for a country, and answers the Cordova "run" action
 * with a locale code or an empty string. execute first checks the system asset locales. If both
 * de_AT and de_CH are present it answers "". Otherwise it answers with the code stored in
 * SharedPreferences by saveLocale, and if none is stored it shows a single-choice dialog on the UI
 * thread. The code picked there is saved through saveLocale and returned through the same
 * CallbackContext, so the callback is answered later, from the dialog's click handler.
 */
package at.braroro.mfs.countrypicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.widget.ArrayAdapter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CountryPicker extends CordovaPlugin
{

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView)
	{
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		Log.d("CountryPickerPlugin", "Plugin execute called - " + this.toString());

		// Stays false only when an exception is thrown; any action that gets through the try
		// block, not only "run", sets it to true.
		boolean returnVal = false;
		Log.d("CountryPickerPlugin", "Action is " + action);
		try {
			if (action.equals("run")) {
				// The system Resources supply the locales the platform has assets for, not the
				// user's chosen language.
				String locales[] = Resources.getSystem().getAssets().getLocales();
				boolean supportsLocale = supportsCountryCodes(locales);

				if (!supportsLocale) {
					final String savedLocale = loadLocale();
					// A null result means nothing was ever saved, so the user is asked once and
					// later runs answer from storage.
					if (savedLocale == null || savedLocale == "") {
						showDialog(callbackContext);
					} else {
						callbackContext.success(savedLocale);
					}
				} else {
					callbackContext.success("");
				}
			}
			returnVal = true;
		} catch (Exception e) {

		}
		return returnVal;
	}

	/**
	 * Returns true only when both de_AT and de_CH appear, in any order, and returns as soon as
	 * both are seen. For example, {"en_US","de_CH","de_AT"} returns true on the third element,
	 * while {"de_AT"} alone returns false.
	 */
	private boolean supportsCountryCodes(String locales[])
	{
		boolean at = false;
		boolean ch = false;

		for (String elem : locales) {
			if (elem.equals("de_AT")) {
				Log.d("CountryPickerPlugin", "AT found true");
				at = true;
			}
			if (elem.equals("de_CH")) {
				Log.d("CountryPickerPlugin", "CH found true");
				ch = true;
			}
			if (at && ch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stored under "locale" in the private "userdata" preferences. commit() writes synchronously
	 * before the callback is answered.
	 */
	private void saveLocale(String locale)
	{
		Context ctx = cordova.getActivity().getApplicationContext();
		SharedPreferences settings = ctx.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("locale", locale);
		editor.commit();
	}

	/**
	 * Returns null when the key is absent, which lets execute tell "never chosen" apart from a
	 * stored value.
	 */
	private String loadLocale()
	{
		Context ctx = cordova.getActivity().getApplicationContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences("userdata", Context.MODE_PRIVATE);

		if (sharedPref.contains("locale")) {
			return sharedPref.getString("locale", "");
		}

		return null;
	}

	private void showDialog(final CallbackContext callbackContext)
	{
		// Dialogs must be built and shown on the UI thread, so the work is posted there and
		// execute returns before the user chooses.
		cordova.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				final Context ctx = cordova.getActivity().getApplicationContext();
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(cordova.getActivity());
				builderSingle.setIcon(android.R.drawable.ic_lock_idle_lock);
				// The title and labels are looked up by resource name at runtime from the host
				// app's package, so those string resources must exist there.
				builderSingle.setTitle(ctx.getResources().getString(ctx.getResources().getIdentifier("countryselection", "string", ctx.getPackageName())));
				// Without cancel, back or an outside tap cannot close the dialog, so the callback
				// is answered only by a choice.
				builderSingle.setCancelable(false);

				final ArrayAdapter<String> countries = new ArrayAdapter<String>(cordova.getActivity(), android.R.layout.select_dialog_singlechoice);
				countries.add(ctx.getResources().getString(ctx.getResources().getIdentifier("austria", "string", ctx.getPackageName())));
				countries.add(ctx.getResources().getString(ctx.getResources().getIdentifier("switzerland", "string", ctx.getPackageName())));
				countries.add(ctx.getResources().getString(ctx.getResources().getIdentifier("germany", "string", ctx.getPackageName())));
				countries.add(ctx.getResources().getString(ctx.getResources().getIdentifier("italy", "string", ctx.getPackageName())));

				// Parallel to countries: the label at index i maps to the code at index i, so both
				// lists must keep the same order.
				final ArrayAdapter<String> countrycodes = new ArrayAdapter<String>(cordova.getActivity(), android.R.layout.select_dialog_singlechoice);
				countrycodes.add("de_AT");
				countrycodes.add("de_CH");
				countrycodes.add("de_DE");
				countrycodes.add("de_IT");


				builderSingle.setAdapter(countries, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// `which` is the clicked label's index. For example, which = 1 is the
						// Switzerland label and gives "de_CH".
						String strName = countrycodes.getItem(which);
						dialog.dismiss();
						saveLocale(strName);
						callbackContext.success(strName);
					}

				});
				builderSingle.show();
			}
		});
	}
}
