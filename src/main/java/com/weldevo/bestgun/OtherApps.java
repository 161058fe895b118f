/*
 * Opens the store's other-apps address in whichever app can view it, or shows a short no-browser
 * toast when none can, and then closes itself.
 */
package com.weldevo.bestgun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opens the store's list of the maker's apps, then finishes.
 */
public class OtherApps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.other_apps_url))));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
		}
		// This runs on both paths, so the activity closes whether or not a viewer was found.
		finish();
	}
}
