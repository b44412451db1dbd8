/*
 * Opens the settings tab host, starts the activity behind its tab and checks it against the shared
 * preferences file the engine reads. It asserts the ad view in the main layout, the preference
 * types, and the defaults. It also checks what typed text turns into: "20" becomes 20, "#FF8000"
 * decodes to 0xFF8000, and "soon" is refused, so play_time keeps its default of 30. A second
 * opening reads the stored int back as the text "20".
 */
package net.dratavo.poetrylivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabActivityTest {
	/** Starts the settings screen's one tab's activity, as the host does. */
	static PoemLWPSettings startSettings(SettingsTabActivity tabs) {
		// The content intent of the tab tagged "TabTitle" is the one the host launches, and setup
		// takes the activity through create, start and resume.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("TabTitle")).getContentAsIntent();
		return Robolectric.buildActivity(PoemLWPSettings.class, tab).setup().get();
	}

	@Test
	public void settingsScreenEditsEveryKeyTheEngineReads() {
		SettingsTabActivity tabs = Robolectric.setupActivity(SettingsTabActivity.class);
		LinearLayout main = tabs.findViewById(R.id.main_layout);
		assertTrue(main.getChildAt(0) instanceof AdView);

		PoemLWPSettings settings = startSettings(tabs);
		SharedPreferences prefs = settings.getSharedPreferences(PoemLWPService.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		for (String key : new String[] { "color", "fps", "play_time", "stop_time" }) {
			assertTrue(settings.findPreference(key) instanceof IntEditTextPreference);
		}
		assertEquals("bg1", ((ListPreference) settings.findPreference("background")).getValue());
		assertEquals("3", ((ListPreference) settings.findPreference("effect")).getValue());
		// The default 15 is already in the file although nothing was typed.
		assertEquals(15, prefs.getInt("fps", 0));

		((EditTextPreference) settings.findPreference("fps")).setText("20");
		((EditTextPreference) settings.findPreference("color")).setText("#FF8000");
		((EditTextPreference) settings.findPreference("play_time")).setText("soon");
		assertEquals(20, prefs.getInt("fps", 0));
		assertEquals(0xFF8000, prefs.getInt("color", 0));
		assertEquals(30, prefs.getInt("play_time", 0));

		// stored ints are read back when the screen opens again
		assertEquals("20", ((EditTextPreference) startSettings(tabs).findPreference("fps")).getText());
	}
}
