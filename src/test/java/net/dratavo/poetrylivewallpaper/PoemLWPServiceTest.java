/*
 * Drives the wallpaper engine through Robolectric's main looper. start attaches an engine to a
 * surface the way the host does and returns the canvas that surface records into. frameAfter
 * advances the clock, then runs exactly one scheduled task and returns only the text that task
 * drew. The tests compare that text with lines of the poem asset, positions with layout rules,
 * toasts with string resources, and the delay to the next scheduled task with the frame rate.
 */
package net.dratavo.poetrylivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PoemLWPServiceTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh service.
	 */
	private final PoemLWPService service = Robolectric.setupService(PoemLWPService.class);
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private Canvas canvas;

	/** Takes the engine and attaches it to a visible surface, as the host does. */
	static Canvas start(WallpaperService.Engine engine, int width, int height) {
		// The framework's private flag is forced on by reflection because the lifecycle calls
		// below are made directly, not by the host attaching the engine.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		Canvas canvas = holder.lockCanvas(); // the surface hands out the same recording canvas
		holder.unlockCanvasAndPost(canvas);
		return canvas;
	}

	/** The text of the frame drawn after waiting ms. */
	static List<TextHistoryEvent> frameAfter(Canvas canvas, long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofMillis(ms));
		// Text drawn by tasks that fell due during idleFor lies before this index, so the frame
		// holds only what the next task draws.
		int from = shadowOf(canvas).getTextHistoryCount();
		looper.runToNextTask();
		List<TextHistoryEvent> frame = new ArrayList<TextHistoryEvent>();
		for (int i = from; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			frame.add(shadowOf(canvas).getDrawnTextEvent(i));
		}
		return frame;
	}

	private static String text(List<TextHistoryEvent> frame) {
		StringBuilder text = new StringBuilder();
		for (TextHistoryEvent e : frame) {
			text.append(e.text);
		}
		return text.toString();
	}

	/**
	 * The delay until the next looper task is the frame interval; at 15 fps it is 1000 / 15 = 66
	 * ms by integer division.
	 */
	private long nextFrameIn() {
		return looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	/**
	 * Commas are removed so that a line of the asset compares equal to the concatenated characters
	 * of a full frame.
	 */
	private List<String> poems() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				service.getAssets().open("tssbs_sc.txt"), "UTF-8"));
		List<String> poems = new ArrayList<String>();
		for (String line; (line = in.readLine()) != null;) {
			poems.add(line.replace(",", ""));
		}
		return poems;
	}

	@Test
	public void firstEngineCopiesTheFontOnce() throws Exception {
		// The first engine unpacks the first entry of the font zip into tc.ttf and announces it
		// with a toast; the second engine shows no toast.
		service.onCreateEngine();
		assertEquals(service.getString(R.string.copy_font), ShadowToast.getTextOfLatestToast());
		ZipInputStream zip = new ZipInputStream(service.getAssets().open("sc_font.zip"));
		zip.getNextEntry();
		File font = new File(service.getFilesDir(), "tc.ttf");
		assertArrayEquals(zip.readAllBytes(), Files.readAllBytes(font.toPath()));

		ShadowToast.reset();
		service.onCreateEngine();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutTheFontTheSettingsStillApplyBeforeTheFirstFrame() {
		// Building the engine directly skips onCreateEngine, so the font file is missing; the open
		// failure is toasted and the default background is still drawn.
		canvas = start(service.new PoemLWPEngine(), 720, 1280); // copyFont has not run
		assertEquals(service.getString(R.string.font_open_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(canvas).getDescription().contains("drawable/bg1"));
	}

	@Test
	public void portraitRevealsThePoemInRowsWhileVisible() throws Exception {
		WallpaperService.Engine engine = service.onCreateEngine();
		canvas = start(engine, 720, 1280);
		assertEquals(1000 / 15, nextFrameIn());

		// At 15 s the poem is part written; 16 s later, 31 s in, it is complete and the mid
		// frame's text must be a prefix of it.
		List<TextHistoryEvent> mid = frameAfter(canvas, 15000);
		List<TextHistoryEvent> full = frameAfter(canvas, 16000);
		String poem = text(full);
		assertTrue(poems().contains(poem));
		assertTrue(poem.startsWith(text(mid)));
		assertTrue(text(mid).length() > 2 && text(mid).length() < poem.length() - 2);
		// the character being written rises into its row (effect 3, the default)
		assertTrue(mid.get(mid.size() - 1).y > mid.get(mid.size() - 2).y);
		for (int i = 1; i < full.size(); i++) {
			assertTrue(full.get(i).y > full.get(i - 1).y);
		}
		// The second character sits 720 / 8 = 90 px right of the first, and the third returns to
		// the first's x.
		assertEquals(720 / 8, full.get(1).x - full.get(0).x, 0);
		assertEquals(full.get(0).x, full.get(2).x, 0);

		// A further 10 s on, at 41 s, the frame holds at most two characters again.
		assertTrue(text(frameAfter(canvas, 10000)).length() <= 2); // the next cycle begins

		engine.onVisibilityChanged(false);
		// Once hidden, nothing is left queued: the looper is idle and no task time is set.
		assertTrue(looper.isIdle() && looper.getNextScheduledTaskTime().isZero());
	}

	@Test
	public void landscapeWritesColumnsFromRightToLeft() throws Exception {
		canvas = start(service.onCreateEngine(), 1280, 720);
		List<TextHistoryEvent> full = frameAfter(canvas, 31000);
		assertTrue(poems().contains(text(full)));
		// A change of x must move left and starts a new column; a same-x step must move down.
		int columns = 1;
		for (int i = 1; i < full.size(); i++) {
			TextHistoryEvent a = full.get(i - 1), b = full.get(i);
			assertEquals(1, b.text.length());
			if (a.x == b.x) {
				assertTrue(b.y > a.y);
			} else {
				assertTrue(b.x < a.x);
				columns++;
			}
		}
		assertTrue(columns >= 4);
	}

	@Test
	public void settingChangesReachTheNextFrame() {
		canvas = start(service.onCreateEngine(), 720, 1280);
		frameAfter(canvas, 15000);
		SharedPreferences prefs = service.getSharedPreferences(PoemLWPService.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		// fps and color are stored as ints while background and effect are strings, matching how
		// the settings screen stores them.
		prefs.edit().putInt("fps", 5).putInt("color", 0xFF8000).putString("background", "bg3")
				.putString("effect", "5").commit();

		// A wait of 0 ms runs the very next frame, so the changes apply without a new cycle.
		List<TextHistoryEvent> frame = frameAfter(canvas, 0);
		// The stored colour has no alpha byte, yet the text is drawn opaque as 0xFFFF8000.
		assertEquals(0xFFFF8000, frame.get(0).paint.getColor());
		String[] drawn = shadowOf(canvas).getDescription().split("\n");
		// The last line of the canvas description is the latest bitmap drawn, which is the new
		// background.
		assertTrue(drawn[drawn.length - 1].contains("drawable/bg3"));
		// effect 5 brings the character being written down from the top
		assertTrue(frame.get(frame.size() - 1).y < frame.get(frame.size() - 2).y);
		// At 5 fps the next frame is 1000 / 5 = 200 ms away.
		assertEquals(1000 / 5, nextFrameIn());
	}
}
