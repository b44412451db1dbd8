/*
 * Runs the wallpaper. Before each engine is made, the first entry of a zipped font asset is
 * unpacked once into app storage. Each engine reads its settings from shared preferences into a
 * Poem and a Paint they share, re-applies them on every change, and redraws on a Handler at FPS
 * frames per second while visible. The surface size must reach the Poem through setBorder before a
 * frame is drawn.
 */
package net.dratavo.poetrylivewallpaper;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class PoemLWPService extends WallpaperService {
	private final String LWP = "PLWP";
	public static final String SHARED_PREFS_NAME = "poem_settings";
	private int FPS = 15;

	@Override
	public Engine onCreateEngine() {
		copyFont();
		return new PoemLWPEngine();
	}

	void copyFont() {
		String font_path = getFilesDir().toString() + "/tc.ttf";
		File font_file = new File(font_path);

		// Extraction runs only when the font file is absent, and only the first zip entry is
		// written.
		if (!font_file.exists()) {
			Toast.makeText(this,
					getResources().getString(R.string.copy_font),
					Toast.LENGTH_LONG).show();
			try {
				InputStream inf = getResources().getAssets().open("sc_font.zip", AssetManager.ACCESS_BUFFER);
				//開解壓流
				ZipInputStream zip_str = new ZipInputStream(inf);
				if (zip_str.getNextEntry() != null) {
					//輸出檔案
					FileOutputStream fos = new FileOutputStream(font_path,false);
	
					int size;
					byte[] buffer = new byte[1024] ;
					while ((size = zip_str.read(buffer, 0, buffer.length)) > -1) {//一直讀到-1為EOF
						fos.write(buffer, 0, size);
					}
	
					fos.close();
					zip_str.closeEntry();
				}
	
				zip_str.close();
			} catch (Exception e) {
				font_file.delete(); // a partly written font would skip the next extraction
				Toast.makeText(this, getResources().getString(R.string.font_create_fail), Toast.LENGTH_LONG).show();
			}
		}
	}

	class PoemLWPEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private final Handler mHandler = new Handler();

		private float mScreenWidth;
		private float mScreenHeight;

		private final Paint mPaint = new Paint();
		private boolean mVisible;

		private SharedPreferences mPrefs = getSharedPreferences(
				SHARED_PREFS_NAME, MODE_PRIVATE);
		private Poem mPoem;

		PoemLWPEngine() {
			mPrefs.registerOnSharedPreferenceChangeListener(PoemLWPEngine.this);
			// applySetting does nothing while mPoem is null. Settings take effect once the poem
			// exists, with or without the font.
			onSharedPreferenceChanged(mPrefs, null);
			mPoem = new Poem(PoemLWPService.this, mPaint);
			String font_path = getFilesDir().toString() + "/tc.ttf";
			File font_file = new File(font_path);

			// Without the extracted font, the Paint keeps its default typeface.
			if (!font_file.exists()) {
				Toast.makeText(PoemLWPService.this,
						getResources().getString(R.string.font_open_fail),
						Toast.LENGTH_LONG).show();
			} else {
				Log.d(LWP, "Set font type face");
				Typeface tf = Typeface.createFromFile(font_file);
				mPaint.setTypeface(tf);
			}
			applySetting();
		}

		void applySetting() {
			if (mPoem != null) {
				Log.d(LWP, "settings changed");

				// The later STROKE style is the one kept, so glyphs are drawn as outlines.
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAntiAlias(true);
				mPaint.setStyle(Paint.Style.STROKE);
				// The colour is stored as 0xRRGGBB with full opacity forced: 0x336699 gives red
				// 0x33, green 0x66 and blue 0x99, and the default 0 is black.
				int rgb = mPrefs.getInt("color", 0);
				mPaint.setARGB(255, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb
						& 0xFF);

				mPoem.setPlayTime(mPrefs.getInt("play_time", 30));
				mPoem.setStopTime(mPrefs.getInt("stop_time", 10));

				// The background preference holds a drawable resource name that is looked up at
				// run time. Each call decodes a new bitmap, and setBackground recycles the old
				// one.
				int bgid = PoemLWPService.this.getResources().getIdentifier(mPrefs.getString("background", "bg1"),
								"drawable", getPackageName());

				mPoem.setBackground(BitmapFactory.decodeResource(
						PoemLWPService.this.getResources(), bgid));

				// FPS is a field of the service, so every engine it creates shares it.
				FPS = mPrefs.getInt("fps", 15);
				// 0 無, 1 淡入, 2 縮放, 3 上, 4 左, 5 下
				mPoem.setEffect(Integer.parseInt(mPrefs.getString("effect", "3")));
			}
		}

		/**
		 * Every key change reapplies all settings, including decoding the background again.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			applySetting();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Drawing one frame at once starts the self-scheduling loop; hiding cancels the
			// pending frame.
			mVisible = visible;
			if (visible) {
				drawFrame(SystemClock.elapsedRealtime());
			} else {
				mHandler.removeCallbacks(mDrawFrame);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mScreenWidth = width;
			mScreenHeight = height;
			// setBorder runs before drawFrame because drawing needs the surface rectangle and a
			// font size fitted to it.
			mPoem.setBorder(width, height);
			drawFrame(SystemClock.elapsedRealtime());
			applySetting();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops drawFrame from posting another frame.
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
		}

		void drawFrame(long time) {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					mPoem.drawPoem(c, SystemClock.elapsedRealtime());				
				}
			} finally {
				// lockCanvas can return null when the surface is not ready, and only a locked
				// canvas may be posted.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Removing before posting keeps at most one frame queued. The delay is 1000/FPS with
			// integer division: 15 gives 66 ms, and FPS 0 is treated as 1, giving one frame per
			// second.
			mHandler.removeCallbacks(mDrawFrame);
			if (mVisible) {
				mHandler.postDelayed(mDrawFrame, 1000
						/ (FPS == 0 ? 1 : FPS));
			}

		}

		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				drawFrame(SystemClock.elapsedRealtime());
			}
		};

	}

}
