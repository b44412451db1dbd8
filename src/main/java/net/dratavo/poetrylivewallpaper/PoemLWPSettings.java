package net.dratavo.poetrylivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings tab: edits the preferences that the wallpaper engine reads.
 */
public class PoemLWPSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(
				PoemLWPService.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
