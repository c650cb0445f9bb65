/*
 * Gives a wallpaper engine a surface whose canvases all draw into one bitmap, so tests can read
 * the last frame's pixels and count the frames posted. start() places this surface in the engine's
 * holder and calls the engine's lifecycle in the system's order. run() then advances the main
 * looper's clock so the engine's timed frames fire. settings() writes preferences as the settings
 * screen stores them, and picker() lists wallpapers from the manifest.
 */
package com.galvevo.winterfantasy_livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's screen: a Surface that draws into a Bitmap and counts the frames
 * posted to it. {@link #start} hands it to a wallpaper engine the way the system does.
 */
class Screen extends Surface {
	static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * Every lockCanvas wraps this same bitmap, so pixels stay between frames and count/first see
	 * whatever was drawn last.
	 */
	final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	/**
	 * Frames posted so far; tests compare it before and after a run.
	 */
	int posts;

	@Override
	public boolean isValid() {
		// Always true; surface loss is simulated through onSurfaceDestroyed instead.
		return true;
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// The dirty rectangle is ignored, and the canvas always covers the whole bitmap.
		return new Canvas(bitmap);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		// The bitmap already holds the frame, so posting only counts it.
		posts++;
	}

	/** The wallpapers that the picker lists, as it finds them from the manifest. */
	static List<WallpaperInfo> picker() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<WallpaperInfo> found = new ArrayList<>();
		// Matches services for the wallpaper action together with their metadata. WallpaperInfo
		// parses that metadata for the settings activity, description and thumbnail, and throws if
		// it is malformed.
		for (ResolveInfo service : context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA))
			found.add(new WallpaperInfo(context, service));
		return found;
	}

	/** The settings as the settings screen stores them: numbers as strings. */
	static void settings(Object... keysAndValues) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Arguments alternate key and value. Booleans are stored as booleans and anything else is
		// cast to String, so an odd count or any other type throws.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			if (value instanceof Boolean) editor.putBoolean((String) keysAndValues[i], (Boolean) value);
			else editor.putString((String) keysAndValues[i], (String) value);
		}
		// commit writes synchronously, so the values are stored when the call returns.
		editor.commit();
	}

	/** Binds the service, gives its engine this screen, makes it visible and runs 40 ms frames. */
	Wallpaper.WallpaperEngine start() {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		// The engine keeps its own holder; only the holder's surface and frame size are replaced.
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		holder.mSurface = this;
		holder.setSurfaceFrameSize(WIDTH, HEIGHT);
		// No call shown here sets mDrawingAllowed, so it is set by reflection.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// Create, surface created, surface size, then visible: the order the system uses.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		// One second, which is 25 frames of 40 ms, so the scene is drawn before the caller looks
		// at it.
		run(1000);
		return engine;
	}

	static void run(long millis) {
		// idleFor moves the clock forward and runs every message due by then, so delayed frame
		// posts run in order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Pixels of the last frame with exactly this colour. */
	int count(int color) {
		// Scans all 480 × 800 = 384000 pixels; the alpha must match too.
		int n = 0;
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				if (bitmap.getPixel(x, y) == color) n++;
		return n;
	}

	/** The leftmost x with this colour in row y of the last frame, or -1. */
	int first(int color, int y) {
		for (int x = 0; x < WIDTH; x++)
			if (bitmap.getPixel(x, y) == color) return x;
		return -1;
	}
}
