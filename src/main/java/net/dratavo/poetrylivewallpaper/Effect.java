/*
 * Draws one character of a poem, varied by the chosen effect id and a progress value that runs
 * from 0 when the character appears to 1 when it is fully shown.
 */
package net.dratavo.poetrylivewallpaper;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Effect {
    private int EFFECT = 3;

    public void draw(String word, int x, int y, Canvas canvas, Paint mPaint, int fontsize, float offset) {
	// Opacity grows with progress. Offset 0.5 gives alpha 128, and offset 1 would give 256, so it
	// is capped at 255.
	int alpha = (int) (256 * offset);
	if (alpha > 255) {
	    alpha = 255;
	}
	// Each case restores full alpha, and case 2 also restores the text size, because the same
	// Paint goes on to draw the rest of the poem.
	switch (EFFECT) {
	case 1:// 淡入
	    mPaint.setAlpha(alpha);
	    canvas.drawText(word, x, y, mPaint);
	    mPaint.setAlpha(255);
	    break;
	case 2:// 縮放
	    mPaint.setAlpha(alpha);
	    mPaint.setTextSize(fontsize * (2 - offset));
	    canvas.drawText(word, x, y, mPaint);
	    mPaint.setAlpha(255);
	    mPaint.setTextSize(fontsize);
	    break;
	case 3:// 上
	    mPaint.setAlpha(alpha);
	    canvas.drawText(word, x, y + fontsize * (1 - offset), mPaint);
	    mPaint.setAlpha(255);
	    break;
	case 4:// 左
	    mPaint.setAlpha(alpha);
	    canvas.drawText(word, x * offset, y, mPaint);
	    mPaint.setAlpha(255);
	    break;
	case 5:// 下
	    mPaint.setAlpha(alpha);
	    canvas.drawText(word, x, y * offset, mPaint);
	    mPaint.setAlpha(255);
	    break;

	case 0:// 無
	default:
	    canvas.drawText(word, x, y, mPaint);
	    break;
	}
    }

    public void setEffect(int id) {
	EFFECT = id;
    }
}
