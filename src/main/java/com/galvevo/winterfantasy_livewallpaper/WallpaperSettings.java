/*
 * Shows the wallpaper's preference screen, storing each choice in the preferences file that the
 * wallpaper names.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that the wallpaper picker opens; it writes the preferences the engine reads.
 */
public class WallpaperSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the resource is loaded, so that the preferences bind to this file
		// and not the default one.
		getPreferenceManager().setSharedPreferencesName(Wallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.wallpapersettings);
	}
}
