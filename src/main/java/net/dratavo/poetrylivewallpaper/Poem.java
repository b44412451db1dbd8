/*
 * Loads poems from a text asset, one per line, with sentences separated by commas, and animates
 * them over a background bitmap. Each drawPoem call takes a timestamp, switches to a random poem
 * every PlayTime plus StopTime milliseconds, and reveals characters in proportion to elapsed time
 * over PlayTime, handing the character now appearing to Effect. When the width is the shorter
 * side, sentences are laid out as rows; otherwise they are laid out as columns running right to
 * left. setBackground and setBorder must both run before the first drawPoem, and the text size
 * chosen here is written into the Paint shared with the caller.
 */
package net.dratavo.poetrylivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class Poem {
	private Bitmap Background;
	private String CurrentPoem;
	private Paint mPaint;
	private Context context;
	private ArrayList<String> POEMS = new ArrayList<String>();
	private int PADDING = 50;
	private int Width, Height, LimitSide;
	private Rect srcRect, dstRect;
	private Random RAND = new Random();
	private int CurrentLength;
	private long StartTime = -1;
	private int PlayTime = 0;
	private int StopTime = 0;
	private Effect mEffect;
	private int FontSize = 0;

	public Poem(Context context, Paint paint) {
		this.context = context;
		this.mPaint = paint;
		this.mEffect = new Effect();
		readPoem();
	}

	/**
	 * Takes ownership of bmp: the previous bitmap is recycled, so it must not be drawn afterwards,
	 * and bmp must not be null because its size is read at once.
	 */
	public void setBackground(Bitmap bmp) {
		if (this.Background != null) {
			this.Background.recycle();
		}
		this.Background = bmp;
		this.srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	public void setEffect(int id) {
		this.mEffect.setEffect(id);
	}

	/**
	 * An IOException shows a message and leaves POEMS holding only the lines read before it.
	 */
	void readPoem() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open("tssbs_sc.txt")));
			String line;
			while ((line = in.readLine()) != null) {
				this.POEMS.add(line);
			}
			in.close();
		} catch (IOException e) {
			Toast.makeText(context,
					context.getResources().getString(R.string.poem_notfound),
					Toast.LENGTH_LONG).show();
		}
	}

	void drawPoem(Canvas canvas, long currentTime) {
		long elapse = 0;

		if (this.StartTime == -1) {
			this.StartTime = currentTime;
			nextPoem();
		}
		elapse = currentTime - StartTime;
		// With PlayTime 30000 and StopTime 10000, offset reaches 1 at 30 s, the full poem stays up
		// until 40 s, and then a new poem starts from zero.
		if (elapse > this.PlayTime + this.StopTime) {
			this.StartTime = currentTime;
			nextPoem();
			elapse = 0;
		}

		// Equal rectangles mean the bitmap already matches the surface, so it is drawn unscaled;
		// otherwise it is stretched to fill the surface.
		if (this.srcRect.equals(this.dstRect)) {
			canvas.drawBitmap(this.Background, 0, 0, null);
		} else {
			canvas.drawBitmap(this.Background, this.srcRect, this.dstRect,
					this.mPaint);
		}

		float offset = elapse * 1f / this.PlayTime;
		if (this.LimitSide == this.Width) {
			drawPoemV(canvas, offset);
		} else {
			drawPoemH(canvas, offset);
		}
	}

	private void drawPoemV(Canvas canvas, float offset) {
		String[] lines = this.CurrentPoem.split(",");
		int _pad_left = (this.Width - FontSize * this.CurrentLength) / 2;
		int _pad_top = (this.Height - FontSize * lines.length) / 2;
		int line_sum = 0;
		// all_sum counts characters without the commas: "ab,cde" has length 6 and 2 sentences,
		// which gives 5.
		int all_sum = this.CurrentPoem.length() - lines.length + 1;

		// loop for sentences
		for (int i = 0; i < lines.length; i++) {
			int pad_left = _pad_left;
			if (i == 1) {
				pad_left += PADDING;
			}
			int pad_top = _pad_top + FontSize * i;

			// True while this sentence is unfinished. For "ab,cde" at offset 0.5, sentence 0 ends
			// at 2/5 = 0.4 and is drawn whole. Sentence 1 ends at 5/5, so end = (int)2.5 - 2 = 0,
			// nl is empty, nw is "c" and this_offset = (0.5 - 0.2*2)/0.2 = 0.5.
			if (!(offset >= 1f * (lines[i].length() + line_sum) / all_sum)) {
				// line still being written: draw the finished part
				int end = (int) (all_sum * offset) - line_sum;
				String nl;
				try {
					nl = lines[i].substring(0, end);
				} catch (IndexOutOfBoundsException e) {
					nl = lines[i];
				}
				canvas.drawText(nl, pad_left, pad_top, this.mPaint);

				// draw the next character with the animation effect
				String nw;
				try {
					nw = lines[i].substring(end, end + 1);
				} catch (IndexOutOfBoundsException e) {
					nw = lines[i].substring(lines[i].length() - 1);
				}
				// Progress of the single character after the finished ones, rescaled so each
				// character gets 1/all_sum of the play time.
				float this_offset = (offset - (1f / all_sum)
						* (nl.length() + line_sum))
						/ (1f / all_sum);
				mEffect.draw(nw, pad_left + FontSize * (nl.length()), pad_top,
						canvas, this.mPaint, FontSize, this_offset);

			} else {
				canvas.drawText(lines[i], pad_left, pad_top, this.mPaint);
			}

			line_sum += lines[i].length();
			// Stops before sentences whose first character has not started yet, so they are not
			// drawn.
			if (offset < 1f * line_sum / all_sum) {
				break;
			}
		}
	}

	private void drawPoemH(Canvas canvas, float offset) {
		String[] lines = this.CurrentPoem.split(",");
		int _pad_left = this.Width - (this.Width - FontSize * lines.length) / 2;
		int _pad_top = (this.Height - FontSize * this.CurrentLength) / 2;
		int line_sum = 0;
		int all_sum = this.CurrentPoem.length() - lines.length + 1;

		for (int i = 0; i < lines.length; i++) {
			int pad_left = _pad_left - FontSize * i;
			int pad_top = _pad_top;
			if (i == 1) {
				pad_top += PADDING;
			}

			if (!(offset >= 1f * (lines[i].length() + line_sum) / all_sum)) {
				// line still being written: draw the finished part
				int end = (int) (all_sum * offset) - line_sum;
				String nl;
				try {
					nl = lines[i].substring(0, end);
				} catch (IndexOutOfBoundsException e) {
					nl = lines[i];
				}
				drawPoemHHelper(canvas, nl, pad_left, pad_top);

				// draw the next character with the animation effect
				String nw;
				try {
					nw = lines[i].substring(end, end + 1);
				} catch (IndexOutOfBoundsException e) {
					nw = lines[i].substring(lines[i].length() - 1);
				}
				float this_offset = (offset - (1f / all_sum)
						* (nl.length() + line_sum))
						/ (1f / all_sum);
				mEffect.draw(nw, pad_left, pad_top + FontSize * (nl.length()),
						canvas, this.mPaint, FontSize, this_offset);

			} else {
				drawPoemHHelper(canvas, lines[i], pad_left, pad_top);
			}

			line_sum += lines[i].length();
			if (offset < 1f * line_sum / all_sum) {
				break;
			}
		}
	}

	/**
	 * Draws a sentence downward, one character per FontSize step, since drawText lays text out
	 * horizontally.
	 */
	private void drawPoemHHelper(Canvas canvas, String line, int pad_left,
			int pad_top) {
		for (int i = 0; i < line.length(); i++) {
			canvas.drawText(line.substring(i, i + 1), pad_left,
					pad_top + FontSize * i, this.mPaint);
		}
	}

	private void nextPoem() {
		this.CurrentPoem = this.POEMS.get(RAND.nextInt(this.POEMS.size()));
		makeFontSize();
	}

	/**
	 * PADDING is an eighth of the shorter side, and dstRect covers the whole surface for scaling
	 * the background.
	 */
	public void setBorder(int width, int height) {
		this.Width = width;
		this.Height = height;
		this.LimitSide = width < height ? width : height;
		this.PADDING = this.LimitSide / 8;
		this.dstRect = new Rect(0, 0, width, height);
		makeFontSize();
	}

	/**
	 * Fits the longest sentence across the shorter side after two paddings, treating anything
	 * under 7 characters as 7, then shrinks further so every sentence fits along the other side.
	 * With LimitSide 720, PADDING 90 and a longest sentence of 5, FontSize is 540/7 = 77; a
	 * sentence of 9 gives 60. Does nothing until a poem has been chosen.
	 */
	void makeFontSize() {
		if (this.CurrentPoem != null) {
			String[] lines = this.CurrentPoem.split(",");
			this.CurrentLength = 0;
			for (int i = 0; i < lines.length; i++) {
				if (this.CurrentLength < lines[i].length()) {
					this.CurrentLength = lines[i].length();
				}
			}

			if (this.CurrentLength < 7) {
				FontSize = (this.LimitSide - PADDING * 2) / 7;
			} else {
				FontSize = (this.LimitSide - PADDING * 2) / this.CurrentLength;
			}

			if (this.LimitSide == this.Width) {
				if (this.Height / lines.length < FontSize) {
					FontSize = this.Height / lines.length; // Height
				}
			} else {
				if (this.Width / lines.length < FontSize) {
					FontSize = this.Width / lines.length; // Width
				}
			}
			this.mPaint.setTextSize(FontSize);
		}
	}

	public void setPlayTime(int seconds) {
		this.PlayTime = seconds * 1000;
	}

	public void setStopTime(int seconds) {
		this.StopTime = seconds * 1000;
	}
}
