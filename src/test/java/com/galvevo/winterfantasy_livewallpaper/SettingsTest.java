/*
 * Opens the real settings activity, found through the picker, next to a running engine. It changes
 * preferences through the preference widgets and checks that the engine's lists and drawing follow
 * at once. Both sides use the preferences file named by Wallpaper.SHARED_PREFS_NAME, which is what
 * lets a widget change reach the engine.
 */
package com.galvevo.winterfantasy_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The settings screen the picker opens changes what a running engine draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	@Test
	@SuppressWarnings("deprecation")
	public void settingsFromThePickerApplyAtOnceToARunningEngine() throws Exception {
		Screen screen = new Screen();
		Wallpaper.WallpaperEngine engine = screen.start();
		Application app = RuntimeEnvironment.getApplication();
		// The activity class is taken from the wallpaper's metadata, so a wrong manifest link
		// fails here.
		String name = Screen.picker().get(0).getSettingsActivity();
		// setup() runs create, start and resume, so the preference screen is built and its
		// defaults are written.
		PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(name).asSubclass(PreferenceActivity.class)).setup().get();
		// opening the screen stores its defaults, which are the engine's own
		assertEquals("100", app.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, 0)
				.getString("NUMBEROFFLAKES", null));
		// These are the values the running engine holds with those defaults.
		assertEquals(99, engine.FallingSnow.size());
		assertEquals(50, engine.stars.size());
		assertEquals(15, engine.icetaps.size());
		assertEquals(15, engine.SETTINGS_FIREWORKSDELAY);
		assertEquals(2f, engine.SETTINGS_ANIMATIONSPEED, 0);

		((ListPreference) settings.findPreference("NUMBEROFFLAKES")).setValue("25");
		// setValue stores the choice, and the flake list is rebuilt with no frame run in between.
		assertEquals(24, engine.FallingSnow.size());
		// Three seconds, 75 frames, let the new flakes fall into view.
		Screen.run(3000);
		assertTrue(snow(screen) > 0);
		((CheckBoxPreference) settings.findPreference("SHOWSNOW")).setChecked(false);
		// Unchecking snow empties the list at once.
		assertTrue(engine.FallingSnow.isEmpty());
		Screen.run(40);
		// One frame later, none of the three flake colours remains.
		assertEquals(0, snow(screen));
	}

	/** Pixels in the three snowflakes' colours. */
	private static int snow(Screen screen) {
		return screen.count(0xffffffff) + screen.count(0xfff0f8ff) + screen.count(0xffe8f0ff);
	}
}
