/*
 * Draws one star at a fixed random spot in the upper 40% of the screen and makes it twinkle by
 * setting its paint alpha from a sine of time. Randomize gives each star its own size and twinkle
 * frequency. updateDimension picks a new position but keeps both. Nothing moves the star, so
 * globalSpeed only sets how fast the brightness cycles.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Stars {
    public float scale;
    public boolean IsActive = true;
    // Position of Object
    float xPos = 150, yPos = 0;
    // Speed of Object
    public float globalSpeed = 2;
    // Alpha channel
    int Alpha = 255;
    Paint paint = new Paint();
    private double mWidth = 400, mHeight = 800;
    // Draw parameters
    Bitmap object, drawObject;
    public Wallpaper.WallpaperEngine wallpaperEngine;
    private Matrix matrix;
    double AlphaFrequency;


    public Stars(Wallpaper.WallpaperEngine wallpaperEngine, Bitmap object) {
        this.object = object;
        matrix = new Matrix();
        Randomize();
        updateDimension(wallpaperEngine.mWidth, wallpaperEngine.mHeight);
        this.wallpaperEngine = wallpaperEngine;
    }

    public void Randomize() {
        // scale lies in [0.5, 1.0).
        scale = (float) (0.5 * (Math.random() + 1));
        drawObject = Bitmap.createScaledBitmap(object, (int) (object.getWidth() * scale), (int) (object.getHeight() * scale), true);
        // x spans -100 up to the width, so a star can sit partly beyond the left edge.
        xPos = (float) (-100 + (mWidth + 100) * Math.random());
        yPos = (float) (mHeight * 0.4f * Math.random());
        // The frequency lies in [1, 2), so stars twinkle out of step with each other.
        AlphaFrequency = (1 + Math.random()) * 1.0;
    }

    public void updateDimension(double Width, double Height) {
        mWidth = Width;
        mHeight = Height;

        xPos = (float) (-100 + (mWidth + 100) * Math.random());
        yPos = (float) (mHeight * 0.4f * Math.random());
    }

    public void SetSpeed(float Speed) {
        // Halving means Speed 2 gives globalSpeed 1.
        globalSpeed = Speed / 2.0f;
    }

    void draw(Canvas c, double time, float offsetX) {
        c.save();

        // Update absolute transparency of image.
        // To give the impression that the stars are twinkling
        Alpha = (int) (255 * Math.abs(Math.sin(globalSpeed * AlphaFrequency * time)));


        // abs(sin) sweeps 0 to 1 twice per sine period, giving alpha from 0 to 255; for example,
        // globalSpeed 1, frequency 1.5 and time 1 give sin(1.5) ≈ 0.997, so alpha is 254.
        paint.setAlpha(Alpha);
        // Draw scaled dot/star:
        matrix.reset();
        matrix.preTranslate(xPos + offsetX, yPos);

        c.drawBitmap(drawObject, matrix, paint);

        c.restore();
    }


}
