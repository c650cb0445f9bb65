/*
 * Checks the parallax and each animation by running a real engine on a Screen. The settings are
 * written first, then start() creates the engine and runs its first second of frames. After that,
 * Screen.run advances the main looper in 40 ms steps, one frame each. The assertions read either
 * the engine's package-visible state or the exact pixel colours of the last frame, using first and
 * count. Some lists are checked empty without running a frame, because a committed preference
 * change reaches the running engine at once.
 */
package com.galvevo.winterfantasy_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Parallax and each animation, run through the engine as the system drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {
	/**
	 * Each is a layer's flat colour, matched exactly by first() and count().
	 */
	static final int CASTLE = 0xff9c7cb8, MOUNTAIN_4 = 0xff34446a, TREE = 0xff1f6b3a, ICE_1 = 0xffa0e0ff;

	@Test
	public void parallaxMovesNearerLayersFurtherAndInvertTurnsItRound() {
		// Snow, sunbeam and falling icicles are off, so nothing is drawn over the rows sampled for
		// the castle and mountain 4.
		Screen.settings("SHOWSNOW", false, "SHOWSUNBEAM", false, "SHOWANIMATEDICEICLE", false);
		Screen screen = new Screen();
		Wallpaper.WallpaperEngine engine = screen.start();
		// Rows 300 and 430 cross the castle and mountain 4, and the leftmost pixel of each colour
		// marks where that layer sits.
		int castle = screen.first(CASTLE, 300), mountain = screen.first(MOUNTAIN_4, 430);
		// offset 0.4 moves the layers by lw * 48 px: the castle (1.4) by 67, mountain 4 (0.35) by 17
		engine.onOffsetsChanged(0.4f, 0, 0, 0, 0, 0);
		Screen.run(40);
		assertEquals(castle + 67, screen.first(CASTLE, 300), 1);
		assertEquals(mountain + 17, screen.first(MOUNTAIN_4, 430), 1);
		// Once inversion is on, offset 0.6 must leave the castle where 0.4 left it before.
		Screen.settings("INVERTSCREENOFFSET", true);
		engine.onOffsetsChanged(0.6f, 0, 0, 0, 0, 0);
		Screen.run(40);
		assertEquals(castle + 67, screen.first(CASTLE, 300), 1);
		engine.onOffsetsChanged(0.4f, 0, 0, 0, 0, 0);
		Screen.run(40);
		// The layers now move the other way. The castle's leftmost visible column in row 300
		// becomes the screen edge, x 0, and mountain 4 sits 17 px left of its start.
		assertEquals(0, screen.first(CASTLE, 300));
		assertEquals(mountain - 17, screen.first(MOUNTAIN_4, 430), 1);
	}

	@Test
	public void snowFallsSmallestFirstAndStopsWhenOff() {
		Screen.settings("NUMBEROFFLAKES", "30");
		Screen screen = new Screen();
		Wallpaper.WallpaperEngine engine = screen.start();
		List<Snow> flakes = engine.FallingSnow;
		assertEquals(30, flakes.size());
		Set<Object> images = new HashSet<>();
		for (Snow flake : flakes) images.add(flake.object);
		// The thirty flakes share exactly three distinct image objects.
		assertEquals(3, images.size());
		List<Snow> sorted = new ArrayList<>(flakes);
		sorted.sort(Comparator.comparingDouble(f -> f.scale));
		// The list sort is stable, so the list equals its sorted copy only if it is already in
		// ascending scale order, smallest first.
		assertEquals(sorted, flakes);
		List<Float> before = new ArrayList<>();
		for (Snow flake : flakes) before.add(flake.yPos);
		Screen.run(40);
		for (int i = 0; i < flakes.size(); i++) {
			Snow flake = flakes.get(i);
			// One frame moves each flake down by ySpeed times globalSpeed. Sideways drift must
			// keep it within 80 px of either side of the 480 px screen.
			assertEquals(before.get(i) + flake.ySpeed * flake.globalSpeed, flake.yPos, 1e-3);
			assertTrue(flake.xPos >= -80 && flake.xPos <= Screen.WIDTH + 80);
		}
		Screen.settings("SHOWSNOW", false);
		Screen.run(40);
		// Turning snow off empties the list, and after one frame no pure white pixel remains.
		assertTrue(engine.FallingSnow.isEmpty());
		assertEquals(0, screen.count(0xffffffff));
	}

	@Test
	public void starsTwinkleInTheUpperSkyAndGoWhenOff() {
		Screen.settings("NUMBEROFSTARS", "20");
		Wallpaper.WallpaperEngine engine = new Screen().start();
		assertEquals(20, engine.stars.size());
		List<Integer> alpha = new ArrayList<>();
		for (Stars star : engine.stars) {
			// Every star lies in the top 40% of the height: y from 0 to 320 of 800.
			assertTrue(star.yPos >= 0 && star.yPos <= 0.4f * Screen.HEIGHT);
			alpha.add(star.Alpha);
		}
		Screen.run(200);
		List<Integer> later = new ArrayList<>();
		for (Stars star : engine.stars) later.add(star.Alpha);
		// Over five frames, at least one star's alpha must change.
		assertNotEquals(alpha, later);
		Screen.settings("SHOWSTARS", false);
		// No frame runs in between, so the list is emptied as soon as the preference is committed.
		assertTrue(engine.stars.isEmpty());
	}

	@Test
	public void meteorFallsAlongItsLineAndReturnsAndCloudDriftsRound() {
		Wallpaper.WallpaperEngine engine = new Screen().start();
		Meteor meteor = engine.meteor;
		float x = meteor.xPos, y = meteor.yPos;
		Screen.run(40);
		// The meteor moves down, and each frame adds its speed times globalSpeed to each
		// coordinate.
		assertTrue(meteor.ySpeed > 0);
		assertEquals(x + meteor.xSpeed * meteor.globalSpeed, meteor.xPos, 1e-3);
		assertEquals(y + meteor.ySpeed * meteor.globalSpeed, meteor.yPos, 1e-3);
		// the next meteor starts from the top edge once the time passes 2
		y = meteor.yPos;
		Screen.run(1000);
		// After restarting, the meteor is above its old place and at most five steps below the
		// top.
		assertTrue(meteor.yPos < y && meteor.yPos <= 5 * meteor.ySpeed * meteor.globalSpeed);
		// The next meteor is due 3 to 8 time units after the last one. The 0.2 of slack below time
		// + 3 allows for time that has passed since that restart.
		assertTrue(engine.MeteorTime >= engine.time + 3 - 0.2 && engine.MeteorTime <= engine.time + 8);

		Clouds cloud = engine.MovingClouds.get(0);
		float start = cloud.xPos;
		Screen.run(40);
		assertTrue(cloud.xPos > start);
		// Follow the cloud while it keeps moving right, for at most 1000 frames. The loop stops on
		// the frame where xPos falls back.
		for (int frame = 0; frame < 1000 && cloud.xPos > start; frame++) {
			start = cloud.xPos;
			Screen.run(40);
		}
		// On wrapping, the cloud is placed exactly one image width left of the screen, so it is
		// fully hidden.
		assertEquals(-cloud.drawObject.getWidth(), cloud.xPos, 0);
		// Its last x before wrapping exceeds 530 minus two steps, so it wraps only after going
		// about 50 px beyond the right edge.
		assertTrue(start > Screen.WIDTH + 50 - 2 * cloud.xSpeed * cloud.globalSpeed);
	}

	@Test
	public void fireworksBurstWhenDueFallAndFadeAndStopWhenOff() {
		Wallpaper.WallpaperEngine engine = new Screen().start();
		Fireworks fireworks = engine.fireworks;
		Screen.run(1000); // time passes 2, when the first burst is due
		// The first burst has fired, and the next due time has moved past 2.
		assertTrue(engine.FireworksTime > 2);
		// A burst holds 100 particles spread around the centre x0Pos.
		assertEquals(100, fireworks.xPos.size());
		int alpha = fireworks.Alpha;
		assertTrue(alpha > 200);
		float spread = 0, ySpeed = fireworks.ySpeed.get(0);
		// Sums each particle's distance from the centre, to show that the burst widens.
		for (int i = 0; i < 100; i++) spread += Math.abs(fireworks.xPos.get(i) - fireworks.x0Pos);
		Screen.run(40);
		float later = 0;
		for (int i = 0; i < 100; i++) later += Math.abs(fireworks.xPos.get(i) - fireworks.x0Pos);
		assertTrue(later > spread);
		// Each frame adds 0.1 to a particle's ySpeed and takes 7 from the shared alpha.
		assertEquals(ySpeed + 0.1f, fireworks.ySpeed.get(0), 1e-4);
		assertEquals(alpha - 7, fireworks.Alpha);

		Screen.settings("SHOWFIREWORKS", false);
		double due = engine.FireworksTime;
		// Waits until 400 ms past the due time, treating time as seconds.
		Screen.run(Math.round((due - engine.time) * 1000) + 400);
		assertTrue(engine.time > due);
		// With fireworks off, a due burst neither fires nor gets a new time, and the particle list
		// is cleared.
		assertEquals(due, engine.FireworksTime, 0);
		assertTrue(engine.fireworks.xPos.isEmpty());
	}

	@Test
	public void iciclesGrowThenFallFasterAndRestartAndHideWhenOff() {
		Screen.settings("NUMBEROFANIMATEDICEICLES", "30");
		Screen screen = new Screen();
		Wallpaper.WallpaperEngine engine = screen.start();
		assertEquals(30, engine.icetaps.size());
		// the icicle that reaches its full size first
		Icetaps ice = Collections.min(engine.icetaps, Comparator.comparingDouble(
				i -> Math.log(i.MaxScale / i.Scale) / Math.log(i.ScaleGrowthRate)));
		// The key above counts frames to full size if Scale is multiplied by ScaleGrowthRate each
		// frame: Scale 0.1, MaxScale 0.2 and rate 1.1 give about 7.3. While growing, the icicle
		// stays at y 0 and grows every frame.
		for (int frame = 0; frame < 1500 && !ice.CanMove; frame++) {
			float scale = ice.Scale;
			Screen.run(40);
			assertEquals(0, ice.yPos, 0);
			assertTrue(ice.CanMove || ice.Scale > scale);
		}
		assertTrue(ice.Scale >= ice.MaxScale);
		float speed = ice.ySpeed;
		while (ice.CanMove) {
			float y = ice.yPos;
			Screen.run(40);
			if (ice.CanMove) {
				// Each falling frame multiplies ySpeed by 1.25 and then adds the new speed to
				// yPos, so a speed of 4 becomes 5, then 6.25.
				assertEquals(speed * 1.25f, ice.ySpeed, 1e-3);
				assertEquals(y + ice.ySpeed, ice.yPos, 1e-3);
				speed = ice.ySpeed;
			}
		}
		// When the fall ends, the icicle is back at y 0 and restarts small, with a scale below
		// 0.16.
		assertEquals(0, ice.yPos, 0);
		assertTrue(ice.Scale < 0.16f);

		Screen.settings("SHOWANIMATEDICEICLE", false, "SHOWSTATICICEICLE", false);
		Screen.run(40);
		assertTrue(engine.icetaps.isEmpty());
		// With both kinds off, the animated list empties and no ICE_1 pixel is left in the frame.
		assertEquals(0, screen.count(ICE_1));
	}

	@Test
	public void fingerMoveAddsSparkleThatFallsFadesAndGoes() {
		Wallpaper.WallpaperEngine engine = new Screen().start();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		Screen.run(40);
		// A press alone adds no sparkle; only a move does.
		assertTrue(engine.touchPoints.isEmpty());
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
		Screen.run(40);
		assertEquals(1, engine.touchPoints.size());
		TouchPoint sparkle = engine.touchPoints.get(0);
		// A sparkle is four points, each starting within 2 px of the touch.
		assertEquals(4, sparkle.yPos.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(100, sparkle.xPos.get(i), 2);
			assertEquals(200, sparkle.yPos.get(i), 2);
		}
		Screen.run(800);
		for (int i = 0; i < 4; i++) assertTrue(sparkle.yPos.get(i) > 200);
		// After 20 frames, every point is lower and alpha has dropped by more than 120, an average
		// of over 6 per frame.
		assertTrue(sparkle.Alpha < 255 - 6 * 20);
		Screen.run(1000);
		// After another 25 frames, the faded sparkle is removed.
		assertTrue(engine.touchPoints.isEmpty());

		Screen.settings("SHOWTOUCH", false);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
		Screen.run(40);
		assertTrue(engine.touchPoints.isEmpty());
	}

	@Test
	public void treeSwaysWithTheWindOnlyWhenAnimated() {
		// Snow and falling icicles are off, so they cannot cover row 540, where the tree's edge is
		// read.
		Screen.settings("SHOWSNOW", false, "SHOWANIMATEDICEICLE", false);
		Screen screen = new Screen();
		screen.start();
		// A swaying tree shows more than one left-edge position over 20 frames.
		assertTrue(treeEdges(screen).size() > 1);
		Screen.settings("ANIMATETREES", false);
		Screen.run(40);
		// A still tree shows a single position.
		assertEquals(1, treeEdges(screen).size());
	}

	/** The tree's left edge in its upper part, over twenty frames. */
	private static Set<Integer> treeEdges(Screen screen) {
		Set<Integer> edges = new HashSet<>();
		for (int frame = 0; frame < 20; frame++) {
			Screen.run(40);
			edges.add(screen.first(TREE, 540));
		}
		return edges;
	}
}
