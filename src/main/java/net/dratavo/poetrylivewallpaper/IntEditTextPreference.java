package net.dratavo.poetrylivewallpaper;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Stores the number typed in as an int, since the engine reads it with getInt. A colour may also
 * be typed as #RRGGBB or 0xRRGGBB. An entry that is not a number is not stored.
 */
public class IntEditTextPreference extends EditTextPreference {
	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			return persistInt(Integer.decode(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
