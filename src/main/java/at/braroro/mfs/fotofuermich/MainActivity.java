/*
 * Entry activity whose only job is the Cordova start sequence.
 */
package at.braroro.mfs.fotofuermich;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher: Cordova reads res/xml/config.xml, builds the web view with its plug-ins and loads
 * the start page.
 */
public class MainActivity extends CordovaActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// launchUrl is set while super.onCreate reads the config, so loading must come after that
		// call.
		loadUrl(launchUrl);
	}
}
