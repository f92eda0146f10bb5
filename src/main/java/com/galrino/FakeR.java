/*
 * Resolves resource ids at run time by type and name through the context's resources, so this code
 * works inside whichever app package hosts it.
 */
package com.galrino;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's package, so this library code needs no R
 * class of its own. An unknown name gives 0.
 */
public class FakeR {

	private final Context context;
	private final String packageName;

	public FakeR(Context context) {
		this.context = context;
		// The package is read once here and reused for every lookup.
		this.packageName = context.getPackageName();
	}

	public int getId(String group, String key) {
		// getIdentifier takes the name first and the type second, so getId("layout",
		// "multiselectorgrid") looks up layout/multiselectorgrid.
		return context.getResources().getIdentifier(key, group, packageName);
	}

	public Context getContext() {
		return context;
	}
}
