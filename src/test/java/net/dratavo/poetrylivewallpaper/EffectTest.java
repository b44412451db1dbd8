/*
 * Checks the six effect ids in turn on one shared paint. A canvas subclass records the x, y, alpha
 * and size of the last drawText call. Each id draws at progress 0.5 and is compared with its row
 * of expected values, and the paint must be back to alpha 255 and size 40 afterwards. For example,
 * id 2 gives alpha 128 and size 60 from a paint at 255 and 40.
 */
package net.dratavo.poetrylivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
	@Test
	public void eachEffectDrawsHalfwayThenRestoresThePaint() {
		// x, y, alpha and size while drawing "字" at (100, 200), size 40, halfway through
		float[][] expected = { { 100, 200, 255, 40 }, { 100, 200, 128, 40 }, { 100, 200, 128, 60 },
				{ 100, 220, 128, 40 }, { 50, 200, 128, 40 }, { 100, 100, 128, 40 } };
		final Paint paint = new Paint();
		paint.setAlpha(255); // the engine draws opaque
		paint.setTextSize(40);
		// Only the last drawText call's values survive here, so each expected row describes the
		// final draw an effect makes.
		final float[] drawn = new float[4];
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint p) {
				drawn[0] = x;
				drawn[1] = y;
				drawn[2] = p.getAlpha();
				drawn[3] = p.getTextSize();
			}
		};
		Effect effect = new Effect();
		for (int id = 0; id < expected.length; id++) {
			effect.setEffect(id);
			effect.draw("字", 100, 200, canvas, paint, 40, 0.5f);
			assertArrayEquals("effect " + id, expected[id], drawn, 0.001f);
			// The paint is reused for the next id, so an effect that left alpha 128 behind would
			// also shift every later row.
			assertEquals(255, paint.getAlpha());
			assertEquals(40, paint.getTextSize(), 0);
		}
	}
}
