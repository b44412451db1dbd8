package net.dratavo.poetrylivewallpaper;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Settings
 */
public class SettingsTabActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tablayout);
		LinearLayout tl = findViewById(R.id.main_layout);

		// Create the adView
		final AdView adView = new AdView(this, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID"); // AdMob publisher id
		tl.addView(adView, 0);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		
		// Create TabHost
		TabHost tabHost = getTabHost();
		// The only tab hosts the PoemLWPSettings activity.
		Intent tabPoem = new Intent().setClass(this, PoemLWPSettings.class);
		TabHost.TabSpec tabHost_poem = tabHost.newTabSpec("TabTitle").setContent(tabPoem);
		tabHost_poem.setIndicator("TabTitle");
		tabHost.addTab(tabHost_poem);
		
		//decide which tab to show in the first time
		tabHost.setCurrentTab(0);
	}
}
