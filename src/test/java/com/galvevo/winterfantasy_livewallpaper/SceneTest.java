/*
 * Runs the wallpaper through its whole life once. It finds the wallpaper as the picker does,
 * starts an engine on a Screen, and checks the frame rate and layer colours. It then changes the
 * surface size, hides the wallpaper, loses the surface and destroys the engine. Each stage
 * compares Screen.posts before and after a run to tell whether frames were drawn.
 */
package com.galvevo.winterfantasy_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/** The start: the picker finds the wallpaper, which then draws its scene. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
	@Test
	public void pickerFindsWallpaperThatDrawsSceneEvery40msUntilHidden() throws Exception {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		List<WallpaperInfo> found = Screen.picker();
		// Exactly one wallpaper service is declared. It points to WallpaperSettings and carries a
		// description and a thumbnail.
		assertEquals(1, found.size());
		WallpaperInfo info = found.get(0);
		assertEquals(Wallpaper.class.getName(), info.getServiceName());
		assertEquals(WallpaperSettings.class.getName(), info.getSettingsActivity());
		assertTrue(info.loadDescription(packages).toString().contains("winter"));
		assertTrue(info.loadThumbnail(packages) != null);

		Screen screen = new Screen();
		Wallpaper.WallpaperEngine engine = screen.start();
		int posts = screen.posts;
		Screen.run(400);
		// 400 ms gives exactly ten frames, one per 40 ms.
		assertEquals(posts + 10, screen.posts);
		// Saves the frame as a PNG under target so it can be viewed; the test never reads it back.
		try (FileOutputStream out = new FileOutputStream("target/scene.png")) {
			screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Each layer shows in its own colour: sky, mountains 4..2, castle, tree, front ice, icicles.
		for (int color : new int[] {0xff0b1a3a, 0xff34446a, 0xff56688e, 0xff7c8cb0, 0xff9c7cb8,
				0xff1f6b3a, 0xffcfefff, 0xffa0e0ff}) {
			// Needs at least 500 pixels of each colour so that every layer is visibly drawn. The
			// hex string labels the failing colour.
			assertTrue(Integer.toHexString(color), screen.count(color) > 500);
		}
		// The first cached layer spans the screen width, and the castle image is 160 px wide.
		assertTrue(engine.Cache_1.getWidth() == Screen.WIDTH && engine.castle.getWidth() == 160);
		// the system hands a new surface size: the cached layers are drawn again
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888,
				Screen.WIDTH, Screen.HEIGHT);
		Screen.run(40);
		assertTrue(screen.count(0xff9c7cb8) > 500);

		engine.onVisibilityChanged(false);
		posts = screen.posts;
		Screen.run(400);
		// While hidden, the engine posts no frames.
		assertEquals(posts, screen.posts);
		engine.onVisibilityChanged(true);
		// Once visible again but without a surface, it still posts none.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		posts = screen.posts;
		Screen.run(400);
		assertEquals(posts, screen.posts);

		engine.onDestroy();
		// Destroying the engine recycles the background and the cached layer bitmaps.
		assertTrue(engine.background.isRecycled() && engine.Cache_1.isRecycled());
	}
}
