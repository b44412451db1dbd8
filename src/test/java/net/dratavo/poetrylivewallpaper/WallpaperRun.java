/*
 * Prints rather than checks what the wallpaper and its settings show. It starts the service and
 * engine, then reports the toast count and the last toast. It then prints the text and position of
 * each character in frames at 2 s steps, through start and frameAfter. Finally it opens the
 * settings through the same tab path as the tests and walks the preference tree.
 */
package net.dratavo.poetrylivewallpaper;

import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the wallpaper and its settings as the host does and prints what they show. Run with
 * mvn -q test -Dtest=WallpaperRun; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {
	@Test
	public void run() {
		PoemLWPService service = Robolectric.setupService(PoemLWPService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		System.out.println("toasts: " + ShadowToast.shownToastCount() + ", the last: "
				+ ShadowToast.getTextOfLatestToast());
		Canvas canvas = PoemLWPServiceTest.start(engine, 720, 1280);
		// Each frameAfter call advances another 2000 ms, giving frames at 2, 4, 6, 8 and 10 s.
		for (int second = 2; second <= 10; second += 2) {
			System.out.println("frame at " + second + " s of a 30 s play time:");
			for (TextHistoryEvent text : PoemLWPServiceTest.frameAfter(canvas, 2000)) {
				System.out.println("  \"" + text.text + "\" at (" + text.x + ", " + text.y + ")");
			}
		}
		// Hiding the engine leaves no frame queued before the settings activity runs on the same
		// looper.
		engine.onVisibilityChanged(false);

		PoemLWPSettings settings = SettingsTabActivityTest.startSettings(
				Robolectric.setupActivity(SettingsTabActivity.class));
		System.out.println("settings (" + PoemLWPService.SHARED_PREFS_NAME + "):");
		print(settings.getPreferenceScreen(), "  ");
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			// The value comes from the stored map, so it shows what the engine would read, and it
			// is null for a key not yet stored.
			Object value = p.getSharedPreferences().getAll().get(p.getKey());
			System.out.println(indent + p.getTitle() + (p.getKey() == null ? "" : " [" + p.getKey() + "] = " + value));
			// Groups are walked recursively with a deeper indent; a group without a key prints
			// only its title.
			if (p instanceof PreferenceGroup) {
				print((PreferenceGroup) p, indent + "  ");
			}
		}
	}
}
