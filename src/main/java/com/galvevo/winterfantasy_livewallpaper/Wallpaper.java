/*
 * Runs an Android live wallpaper that draws a layered winter scene and animates it on a timer. The
 * service makes one engine for each wallpaper instance. The engine reads the shared preferences
 * and builds the snow, star, cloud, meteor, fireworks and icicle objects from them. It loads the
 * scene bitmaps scaled to the screen width whenever the surface changes. While the wallpaper is
 * visible, drawFrame paints every layer and posts itself again through a Handler. Each layer is
 * shifted by its own weight times an offset taken from the home-screen position, which gives a
 * parallax effect. Layers that only move with that offset are kept in a cache bitmap.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Wallpaper extends WallpaperService {
	/**
	 * Name of the preferences file that every engine reads and listens to.
	 */
	public static final String SHARED_PREFS_NAME="wallpaper_settings";
	public Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	/*
	 * Engine
	 */
	class WallpaperEngine extends Engine 
	implements SharedPreferences.OnSharedPreferenceChangeListener{
		
		/**
		 * A Handler built with no arguments is bound to the looper of the thread that creates the
		 * engine, so every posted frame runs on that thread.
		 */
		private final Handler mHandler = new Handler();
		public Canvas mCanvas;
		public float mCenterX, mCenterY, mWidth, mHeight;
		/**
		 * Starting at 0.5 makes the parallax multiplier zero, so the scene is centred until the
		 * first offset callback arrives.
		 */
		private float xOffset=0.5f, yOffset=0.0f;
		/**
		 * Real offsets lie in 0..1, so -1 never equals one and forces the cache to be filled on
		 * the next frame.
		 */
		private float xOffsetOld=-1.0f;
		/**
		 * -1 means no touch is pending; onTouchEvent sets a position and drawFrame consumes it.
		 */
		private float mTouchX = -1f;
		private float mTouchY = -1f;
		private boolean mVisible;
		/**
		 * These stay null until UpdateGraphics runs from onSurfaceChanged or SetGraphics.
		 */
		Bitmap background, mountain_4,mountain_3,mountain_2,mountain_1,castle,cloud, tree, frontice, sunbeams,ice_1,ice_2,ice_3,reference;
		Rect dst, src;
		/**
		 * Holds the mountains, castle and sunbeams already composed, so they are redrawn only when
		 * the offset moves.
		 */
		Bitmap Cache_1;
		Canvas cacheCanvas_1;
		/**
		 * lw is the parallax weight of the layer being drawn; a larger weight moves that layer
		 * further for the same swipe.
		 */
		float lw,x,y;
		public Vector<Snow> FallingSnow;
		public Vector<Stars> stars;
		public Vector<Clouds> MovingClouds;
		public Vector<Icetaps> icetaps;
		//SETTINGS
		public float SETTINGS_FPS=25f;
		/**
		 * The constructor overwrites most of these from the preferences. SETTINGS_FPS is never
		 * read from them, and SETTINGS_FIREWORKSDELAY keeps its value while fireworks are turned
		 * off.
		 */
		public float SETTINGS_ANIMATIONSPEED=2f;
		public int SETTINGS_OFFSETSIGN = -1;
		public boolean SETTINGS_SHOWSUNBEAM=true;
		public boolean SETTINGS_SHOWSNOW=true;
		public int SETTINGS_NUMBEROFFLAKES=25;
		public boolean SETTINGS_SHOWSTARS=true;
		public int SETTINGS_NUMBEROFSTARS=50;
		public boolean SETTINGS_ANIMATETREES=true;
		public boolean SETTINGS_SHOWTOUCH=true;
		public boolean SETTINGS_SHOWSTATICICEICLE = true;
		public boolean SETTINGS_SHOWANIMATEDICEICLE = true;
		public int SETTINGS_NUMBEROFICEICLE = 15;
		public boolean SETTINGS_SHOWFIREWORKS = true;
		public int SETTINGS_FIREWORKSDELAY = 5;
		
		Matrix matrix = new Matrix();
		double time = 0;
		float function;
		/* current strength of the wind, varied slightly every frame */
		float Wind = 0.020f;
		/* MaxWind and MinWind bound the strength of the wind */
		float MaxWind = 0.025f;
		float MinWind = 0.001f;
		
		public Meteor meteor = null;
		/**
		 * Animation time, in seconds, after which the next meteor starts; drawFrame moves it
		 * forward each time one starts.
		 */
		public double MeteorTime = 2;
		
		public Fireworks fireworks = null;
		public double FireworksTime = 2;
		
		/**
		 * Sparkles spawned by touch. Finished ones are gathered in removetouchPoints and removed
		 * after the loop, so the list is never shortened while it is being indexed.
		 */
		public Vector<TouchPoint> touchPoints = new Vector<TouchPoint>();
		public Vector<TouchPoint> removetouchPoints = new Vector<TouchPoint>();
		
		int N=0;
		Paint paint;
		long starttime;
		long stoptime = 0;    

		/**
		 * Posted by drawFrame to itself, which keeps one frame loop running.
		 */
		private final Runnable mDrawWallpaper = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		
		/**
		 * mPrefs is set by its field initializer before this body runs, even though it is declared
		 * further down. Reading the preferences first fixes the object counts before any objects
		 * are built.
		 */
		WallpaperEngine(){
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
			paint = new Paint();
			paint.setFilterBitmap(true);
			Wind = MaxWind / 2;
			GenerateAnimationObjects();
		}
		/**
		 * Uses the full display size rather than the surface size reported to onSurfaceChanged.
		 */
		public void SetGraphics(){
			Display display = ((WindowManager)getSystemService
					(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			UpdateGraphics(width,height);
		}
		/**
		 * Every layer is scaled by the same width-based factor, so the layers keep their aspect
		 * ratios and their positions relative to each other.
		 */
		public void UpdateGraphics(float width, float height){
			background = LoadImage(getResources(), R.drawable.background, width);
			mountain_4 = LoadImage(getResources(), R.drawable.mountain_4, width);
			mountain_3 = LoadImage(getResources(), R.drawable.mountain_3, width);
			mountain_2 = LoadImage(getResources(), R.drawable.mountain_2, width);
			mountain_1 = LoadImage(getResources(), R.drawable.mountain_1, width);
			castle = LoadImage(getResources(), R.drawable.castle, width);
			cloud = LoadImage(getResources(), R.drawable.cloud, width);
			tree = LoadImage(getResources(), R.drawable.tree, width);
			frontice = LoadImage(getResources(), R.drawable.front_ice, width);
			sunbeams = LoadImage(getResources(), R.drawable.sunbeams, width);
			ice_1 = LoadImage(getResources(), R.drawable.ice_1, width);
			ice_2 = LoadImage(getResources(), R.drawable.ice_2, width);
			ice_3 = LoadImage(getResources(), R.drawable.ice_3, width);
			// ARGB_8888 takes 4 bytes per pixel; a 480x800 surface gives a 1,536,000-byte cache.
			Cache_1 = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
			cacheCanvas_1 = new Canvas(Cache_1);
			// The new cache is empty, so the next frame must fill it.
			xOffsetOld = -1.0f;
		}

		/**
		 * The scale factor is the target width divided by the width of the reference drawable. For
		 * example, a 960-pixel reference on a 480-pixel screen gives 0.5, and a 200x100 image
		 * becomes 100x50.
		 */
		public Bitmap LoadImage(Resources resources, int ResourceId, float width){
			// The reference image is decoded and recycled on every call, only to read its width.
			Bitmap reference = BitmapFactory.decodeResource(getResources(), R.drawable.reference);
			float factor = width / reference.getWidth();
			reference.recycle();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Marks the decoded pixels as purgeable, so the system may drop them under memory
			// pressure and decode them again later.
			options.inPurgeable = true;		    
			Bitmap bitmap = BitmapFactory.decodeResource(resources, ResourceId, options);
			// With a factor of exactly 1, the decoded bitmap is returned as it is.
			if(factor!=1){
				bitmap = Bitmap.createScaledBitmap(bitmap, 
						(int)(bitmap.getWidth()*factor), 
						(int)(bitmap.getHeight()*factor),
						true);
			}
			return bitmap;
		}

		/**
		 * Mode 0 is MODE_PRIVATE.
		 */
		private SharedPreferences mPrefs = getSharedPreferences(SHARED_PREFS_NAME, 0);

		/**
		 * Rebuilds every animated collection from the current settings and replaces the old
		 * collections. The new objects get their screen size through updateDimension in
		 * onSurfaceChanged.
		 */
		public void GenerateAnimationObjects(){
			/*
			 * initialise all the falling flakes
			 */
			int iiMax = SETTINGS_NUMBEROFFLAKES /3; 
			// The flake count is split evenly over three bitmaps with integer division: 100 gives
			// 33 each (99 flakes), 25 gives 8 each (24 flakes), and fewer than 3 gives none.
			FallingSnow = new Vector<Snow>();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.snow_1);
			for(int ii=0; ii < iiMax;ii ++){
				Snow snow = new Snow(this, bitmap);
				snow.SetSpeed(SETTINGS_ANIMATIONSPEED);
				FallingSnow.add(snow);
			}   	    	
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.snow_2);
			for(int ii=0; ii < iiMax;ii ++){
				Snow snow = new Snow(this, bitmap);
				snow.SetSpeed(SETTINGS_ANIMATIONSPEED);
				FallingSnow.add(snow);
			}
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.snow_3);
			for(int ii=0; ii < iiMax;ii ++){
				Snow snow = new Snow(this, bitmap);
				snow.SetSpeed(SETTINGS_ANIMATIONSPEED);
				FallingSnow.add(snow);
			}

			/*
			 * this section of code will generate and initialise the clouds
			 */

	    	iiMax = 1;
	    	MovingClouds = new Vector<Clouds>();
	    	bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.cloud);
	    	for(int ii=0; ii < iiMax;ii ++){
	    		Clouds clouds = new Clouds(this, bitmap);
	    		clouds.SetSpeed(SETTINGS_ANIMATIONSPEED);
	    		MovingClouds.add(clouds);
	    	}

			/*
			 * add all the stars into an vector array, so we can manage the 
			 * generation and animation of each individual stars
			 */
	    	iiMax = SETTINGS_NUMBEROFSTARS;
			// A count of 0 (stars turned off) leaves the vector empty, so the star loop in
			// drawFrame draws nothing.
			stars = new Vector<Stars>();
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.star);
			for(int ii=0; ii < iiMax;ii ++){
				Stars star = new Stars(this, bitmap);
				star.SetSpeed(SETTINGS_ANIMATIONSPEED);
				stars.add(star);
			}

			/*
			 * Generate moving meteor
			 */
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.comet);
			meteor = new Meteor(this, bitmap);
			// The float speed is truncated here, so a speed of 2.5 reaches the meteor and
			// fireworks as 2.
			meteor.SetSpeed((int)SETTINGS_ANIMATIONSPEED);
			fireworks = new Fireworks(this,getResources());   
			fireworks.SetSpeed((int)SETTINGS_ANIMATIONSPEED);
			
			/*
			 * Generate Animated icetaps
			 */
			
			iiMax = SETTINGS_NUMBEROFICEICLE;
			// Icicles get no speed setting, unlike the other animated objects.
			icetaps = new Vector<Icetaps>();
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ice_3);
			for(int ii=0; ii < iiMax;ii ++){
				Icetaps icetap = new Icetaps(this, bitmap);				
				icetaps.add(icetap);
			}
			
		}

		/**
		 * The key is ignored: every setting is read again and all animated objects are rebuilt on
		 * any change. Float.parseFloat and Integer.parseInt throw NumberFormatException if a
		 * stored string is not a number.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	    	SETTINGS_SHOWSUNBEAM = prefs.getBoolean("SHOWSUNBEAM", true);
			SETTINGS_SHOWTOUCH = prefs.getBoolean("SHOWTOUCH", true);
		    SETTINGS_ANIMATETREES = prefs.getBoolean("ANIMATETREES", true);
		    SETTINGS_ANIMATIONSPEED=Float.parseFloat(prefs.getString("ANIMATION_SPEED", "2"));
		    if(prefs.getBoolean("INVERTSCREENOFFSET", false)){
		    	SETTINGS_OFFSETSIGN = 1;
		    } else {
		    	SETTINGS_OFFSETSIGN = -1;
		    }
		    SETTINGS_SHOWSNOW = prefs.getBoolean("SHOWSNOW", true);
		    if(SETTINGS_SHOWSNOW ==true){
			    // The default here is 100 flakes, not the 25 from the field, because this runs
			    // from the constructor.
			    SETTINGS_NUMBEROFFLAKES=Integer.parseInt(prefs.getString("NUMBEROFFLAKES", "100"));
		    } else {
		    	SETTINGS_NUMBEROFFLAKES = 0;
		    }
		    SETTINGS_SHOWSTARS = prefs.getBoolean("SHOWSTARS", true);
		    if(SETTINGS_SHOWSTARS ==true){
			    SETTINGS_NUMBEROFSTARS = Integer.parseInt(prefs.getString("NUMBEROFSTARS","50"));
		    } else {
		    	SETTINGS_NUMBEROFSTARS = 0;
		    }
		    SETTINGS_SHOWSTATICICEICLE = prefs.getBoolean("SHOWSTATICICEICLE", true);
		    SETTINGS_SHOWANIMATEDICEICLE = prefs.getBoolean("SHOWANIMATEDICEICLE", true);
		    if(SETTINGS_SHOWANIMATEDICEICLE ==true){
		    	SETTINGS_NUMBEROFICEICLE = Integer.parseInt(prefs.getString("NUMBEROFANIMATEDICEICLES","15"));
		    }else{
		    	SETTINGS_NUMBEROFICEICLE = 0;
		    }
		    SETTINGS_SHOWFIREWORKS = prefs.getBoolean("SHOWFIREWORKS", true);
		    if(SETTINGS_SHOWFIREWORKS == true){
		    	// When fireworks are off, the delay keeps its previous value.
		    	SETTINGS_FIREWORKSDELAY = Integer.parseInt(prefs.getString("FIREWORKSDELAY", "15"));
		    }
			GenerateAnimationObjects();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine receives no onTouchEvent calls, and no touch sparkles
			// appear.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			// Cancelling the pending frame before the bitmaps are recycled stops a later drawFrame
			// from drawing recycled bitmaps.
			mHandler.removeCallbacks(mDrawWallpaper);
			background.recycle();
			mountain_4.recycle();
			mountain_3.recycle();
			mountain_2.recycle();
			mountain_1.recycle();
			castle.recycle();
			cloud.recycle();
			tree.recycle();
			frontice.recycle();
			sunbeams.recycle();
			ice_1.recycle();
			ice_2.recycle();
			ice_3.recycle();
			Cache_1.recycle();
			// Only asks the runtime to collect garbage; it does not force it.
			System.gc();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// drawFrame draws at once and then schedules the next frame itself, which restarts the
			// loop.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawWallpaper);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, 
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mCenterX = width/2.0f;
			mCenterY = height/2.0f;
			mWidth = width;
			mHeight = height;
			int ii;
			// Each animated object is told the surface size before it is drawn.
			for(ii=0; ii < FallingSnow.size(); ii++){
				FallingSnow.get(ii).updateDimension(width,height);
			}
			// Sorted by ascending scale, so smaller flakes are drawn first and larger ones paint
			// over them.
			Collections.sort(FallingSnow, new SnowScaleComparator());
			for(ii=0; ii < MovingClouds.size(); ii++){
				MovingClouds.get(ii).updateDimension(width,height);
			}
			for(ii=0; ii < stars.size(); ii++){
				stars.get(ii).updateDimension(width,height);
			}
			for(ii=0; ii< icetaps.size(); ii++){
				icetaps.get(ii).updateDimension(width, height);
			}
			meteor.updateDimension(width,height);
			// Sets the meteor's CanBeDestroyed flag to true after the size change.
			meteor.CanBeDestroyed = true;
			fireworks.updateDimension(width, height);
			// Reloads every bitmap at the new width and makes a new cache of the new size.
			UpdateGraphics(mWidth,mHeight);
			drawFrame();
		}

		private class SnowScaleComparator implements Comparator<Snow>{
			public int compare(Snow o1, Snow o2) {
				// Orders snow by scale. Because of the ternary order, a NaN scale compares as
				// greater than everything.
				return o1.scale < o2.scale ? -1 : o1.scale == o2.scale ? 0 : 1;
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With mVisible false, drawFrame stops posting further frames.
			mVisible = false;
			mHandler.removeCallbacks(mDrawWallpaper);
		}


		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, 
				int xPixelOffset, int yPixelOffset) {
			// Only stored here; the next frame sees that it differs from xOffsetOld and rebuilds
			// the cache.
			this.xOffset = xOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only a move sets a position; down, up and all other actions clear it, so a tap
			// without movement spawns no sparkle.
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				mTouchX = event.getX();
				mTouchY = event.getY();
			}else{
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		/**
		 * Paints one frame from back to front and then posts the next frame after
		 * 1000/SETTINGS_FPS ms (40 ms at 25 fps) while visible. removeCallbacks runs before the
		 * post, so calls from several places never start a second loop.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			// The surface frame size is passed to new touch points; the layers use mWidth and
			// mHeight instead.
			Rect dim = holder.getSurfaceFrame();
			int width = dim.width();
			int height = dim.height();
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// For example, with mWidth 480, xOffset 1 and sign -1, the multiplier is -240.
					// A layer with weight 0.31 then shifts -74.4 px and one with weight 1.4 shifts
					// -336 px, while xOffset 0.5 shifts nothing.
					float multiplier = SETTINGS_OFFSETSIGN*mWidth*(xOffset - 0.5f);

					// A random walk with steps of up to ±0.0005 per frame, clamped to
					// 0.001..0.025.
					Wind = (float) (Wind + 0.001*(Math.random()-0.5));
					if(Wind < MinWind){
						Wind = MinWind;
					}else if(Wind > MaxWind){
						Wind = MaxWind;
					}

					// Time moves forward a fixed 1/SETTINGS_FPS (0.04 s) per frame, whatever time
					// has really passed.
					time = time + 1f/SETTINGS_FPS;
					if(time==Double.MAX_VALUE){
						time = 0;
					}
					matrix.reset();
					lw = 0.31f;
					x = -0.62f*mWidth/2 + lw*multiplier;
					y = 0.0f*mHeight;
					matrix.postTranslate(x,y);
					c.drawBitmap(background, matrix, null);

					int ii;

					// draw the background stars.  
					for(ii=0; ii < stars.size(); ii++){
						// Stars and fireworks use the background weight 0.31 that was set just
						// above.
						stars.get(ii).draw(c,time,lw*multiplier);
					}

					/* Draw meteor into the screen if it is either 
					 * the time, or if there is already a meteor visible*/
					if(time > MeteorTime){
						meteor.updateDimension(mWidth,mHeight);
						// The meteor restarts through updateDimension, and the next one starts 3
						// to 8 s of animation time later.
						MeteorTime = time + 3 + 5*Math.random();
					}
					meteor.draw(c);

					/* Draw animated fireworks in the background*/
					if(SETTINGS_SHOWFIREWORKS==true && time > FireworksTime){
						fireworks.updateDimension(mWidth, mHeight);
						// The next burst starts between 1 and 1 + SETTINGS_FIREWORKSDELAY seconds
						// later.
						FireworksTime = time + 1 + SETTINGS_FIREWORKSDELAY*Math.random();
					}
					fireworks.draw(c,lw*multiplier);

					// The static layers are redrawn into the cache only when the offset changed
					// since the last frame. xOffsetOld starts at -1, and is set back to -1 with each
					// new cache, so the first frame on a cache always fills it.
					if(xOffsetOld != xOffset){
						// Clears the cache to fully transparent, so the sky drawn below shows
						// through wherever no layer is painted.
						cacheCanvas_1.drawColor(0, PorterDuff.Mode.CLEAR);

						// draw the static mountain background in the screen. 
						matrix.reset();
						lw = 0.35f;
						x = -0.70000005f*mWidth/2 + lw*multiplier;
						y = 0.5f*mHeight;
						matrix.postTranslate(x,y);
						cacheCanvas_1.drawBitmap(mountain_4, matrix, null);

						// draw the static mountain background in the screen. 
						matrix.reset();
						lw = 0.97f;
						x = -0.95000005f*mWidth/2 + lw*multiplier;
						y = 0.5f*mHeight;
						matrix.postTranslate(x,y);
						cacheCanvas_1.drawBitmap(mountain_3, matrix, null);

						// draw the static mountain background in the screen. 
						matrix.reset();
						lw = 1.18f;
						x = -1.3599999f*mWidth/2 + lw*multiplier;
						y = 0.5f*mHeight;
						matrix.postTranslate(x,y);
						cacheCanvas_1.drawBitmap(mountain_2, matrix, null);

						// draw the nearest mountain into the background
						matrix.reset();
						lw = 1.3f;
						x = 1.0f*mWidth + lw*multiplier;
						y = 0.65f*mHeight;
						matrix.postTranslate(x,y);
						cacheCanvas_1.drawBitmap(mountain_1, matrix, null);

						// draw the static castle into the screen. 
						matrix.reset();
						lw = 1.4f;
						x = 0.2f*mWidth/2 + lw*multiplier;
						y = 0.18f*mHeight;
						matrix.postTranslate(x,y);
						cacheCanvas_1.drawBitmap(castle, matrix, null);

						
						// draw the sunbeams into the screen. 
						if(SETTINGS_SHOWSUNBEAM == true){
							matrix.reset();
							lw = 0.31f;
							// Sunbeams are placed relative to the background bitmap's size, not
							// the screen's size.
							x = -0.55f*background.getWidth() + lw*multiplier;
							y = 0.5f*background.getHeight();
							matrix.postTranslate(x,y);
							cacheCanvas_1.drawBitmap(sunbeams, matrix, null);
						}
						
					}
					// The cache is drawn on every frame, whether or not it was rebuilt.
					c.drawBitmap(Cache_1, 0, 0, null);

					// draw the clouds into the screen
					for(ii=0; ii < MovingClouds.size(); ii++){
						MovingClouds.get(ii).draw(c);
					}

					// draw all the Falling Snow into the background
					if(SETTINGS_SHOWSNOW==true){
						for(ii=0; ii < FallingSnow.size(); ii++){
							// Snow uses the fixed weight 0.31 and the current wind.
							FallingSnow.get(ii).draw(c,time,Wind,0.31f*multiplier);
						}
					}

					// draw the tree into the screen
					matrix.reset();
					lw = 1.4f;
					x = 0.6f*mWidth + lw*multiplier;
					y = 0.6f*mHeight;
					// Sway builds the bend around the bitmap's own origin, and the translation
					// added afterwards moves the bent tree into place.
					matrix = Sway(matrix, time, tree, lw);
					matrix.postTranslate(x,y);
					c.drawBitmap(tree, matrix, paint);
					
					// draw the static frontice into the screen. 
					matrix.reset();
					lw = 1.4f;
					x = -1.8f*mWidth/2 + lw*multiplier;
					y = 0.7f*mHeight;
					matrix.postTranslate(x,y);
					c.drawBitmap(frontice, matrix, null);
					
					if(SETTINGS_SHOWSTATICICEICLE == true){

						// draw the static ice into the screen. 
						matrix.reset();
						lw = 1.4f;
						x = -0.5f*mWidth/2 + lw*multiplier;
						y = 0.0f*mHeight;
						matrix.postTranslate(x,y);
						c.drawBitmap(ice_1, matrix, null);

						// draw the static ice into the screen. 
						matrix.reset();
						lw = 1.4f;
						x = 1.7f*mWidth/2 + lw*multiplier;
						y = 0.0f*mHeight;
						matrix.postTranslate(x,y);
						c.drawBitmap(ice_2, matrix, null);

					}

					if(SETTINGS_SHOWTOUCH == true){
						// Each new sparkle decodes its own star bitmap.
						if(mTouchX != -1){
							TouchPoint touchPoint = new TouchPoint(this, BitmapFactory.decodeResource(getResources(),
									R.drawable.star));
							touchPoint.SetPosition(mTouchX, mTouchY);
							touchPoint.updateDimension(width,height);
							touchPoints.add(touchPoint);
							mTouchX = -1;
							mTouchY = -1;
						}

						// draw all the touchpoints and mark the finished ones for removal. 
						removetouchPoints.clear();
						// Each pass draws every sparkle and gathers the finished ones; removeAll
						// after the block then drops them.
						for(ii=0; ii< touchPoints.size(); ii++){
							touchPoints.get(ii).draw(c);
							if(touchPoints.get(ii).CanBeDestroyed){
								removetouchPoints.add(touchPoints.get(ii));
							}
						}

					}

					// delete all the touchpoints which were marked for deletion
					touchPoints.removeAll(removetouchPoints);
					
					/* Add animated icetaps, this section of code handles
					 * the ice dripping from the object in the screen
					 */
					if(SETTINGS_SHOWANIMATEDICEICLE == true){
						for(ii=0; ii < icetaps.size(); ii++){
							// lw here still holds 1.4 from the last layer drawn, so icicles move
							// with the front layers.
							icetaps.get(ii).draw(c, lw*multiplier);
						}
					}
					
					// Stored only when a canvas was locked, so a frame that could not draw leaves
					// the cache marked for rebuilding.
					xOffsetOld = xOffset;
				}
			} finally {
				// Posts only a canvas that was actually locked, even if drawing threw.
				if (c != null) holder.unlockCanvasAndPost(c);	    		
			}

			mHandler.removeCallbacks(mDrawWallpaper);
			if (mVisible) {
				mHandler.postDelayed(mDrawWallpaper, (long)(1000f/SETTINGS_FPS));
			}

		}

		/**
		 * Rotates and skews the matrix around the bitmap's bottom centre, so the base stays in
		 * place while the top moves. The matrix is returned unchanged when tree animation is off.
		 */
		public Matrix Sway (Matrix matrix,double time,Bitmap bitmap,float lw){
			/* 
			 * Rotate the image around its bottom centre and skew it, so that
			 * it appears to bend in the wind.
			 */

			if(SETTINGS_ANIMATETREES==true){
				// With speed 2 the angular frequency is 5 rad/s, a period of about 1.26 s. With
				// Wind at 0.025 and lw at 1.4, the peak value is 0.035, and lw*PI shifts the
				// phase.
				float function = (float)(Wind*lw*Math.sin(2.5f*SETTINGS_ANIMATIONSPEED*time + lw*Math.PI));
				// preRotate reads the value as degrees and postSkew reads it as skew factors. Both
				// use the bottom centre as pivot, so that point stays fixed.
				matrix.preRotate(function,
						bitmap.getWidth()/2f,
						bitmap.getHeight());
				matrix.postSkew(function, -0.5f*function,
						(float)bitmap.getWidth()/2,
						bitmap.getHeight());
			}

			return matrix;
		}
	}
}
