/*
 * Moves one cloud bitmap rightward along a band at 80% of the screen height, at a random
 * horizontal speed multiplied by a shared speed factor. Each draw call first advances the position
 * and then paints, so the animation rate follows how often draw is called. Once the cloud passes
 * 50 pixels beyond the right edge, Randomize restarts it just off the left edge. updateDimension
 * sets the band again from the new height.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Clouds {
    public float scale;
    public boolean IsActive = true;
    // Position of Object
    float xPos = 150, yPos = 0;
    // Speed of Object
    float xSpeed = 0, ySpeed = 1;
    float rotationSpeed = 1;
    public float globalSpeed = 2;
    private double mWidth = 400, mHeight = 800;
    // Draw parameters
    Bitmap object, drawObject;
    public Wallpaper.WallpaperEngine wallpaperEngine;
    private Matrix matrix;

    public Clouds(Wallpaper.WallpaperEngine wallpaperEngine, Bitmap object) {
        this.object = object;
        matrix = new Matrix();
        // Randomize runs before updateDimension, which then moves the cloud to 80% of the real
        // height.
        Randomize();
        updateDimension(wallpaperEngine.mWidth, wallpaperEngine.mHeight);
        this.wallpaperEngine = wallpaperEngine;
    }

    public void Randomize() {
        scale = 1.0f;
        ySpeed = 0 * scale;
        // Before globalSpeed is applied, xSpeed lies in [0.25, 0.5) pixels per frame; scale is
        // fixed at 1.0, so it does not change this.
        xSpeed = (float) ((Math.random() * 0.25 + 0.25) * scale);
        drawObject = Bitmap.createScaledBitmap(object, (int) (object.getWidth() * scale), (int) (object.getHeight() * scale), true);
        // Starting at minus the bitmap width puts the cloud's right edge on the left border, so it
        // slides in from off-screen.
        xPos = -drawObject.getWidth();
        yPos = (float) (mHeight * 0.80f);
    }

    public void updateDimension(double Width, double Height) {
        mWidth = Width;
        mHeight = Height;
        yPos = (float) (mHeight * 0.80f);
    }

    public void SetSpeed(float Speed) {
        // The mapping is linear: Speed 0 gives 1.0, Speed 1 gives 2.5, Speed 2 gives 4.0.
        globalSpeed = (float) (1.0 * (1.0 + 1.5 * Speed));
    }

    void draw(Canvas c) {
        c.save();

        // Update position
        yPos += ySpeed * globalSpeed;
        xPos += xSpeed * globalSpeed;

        // If the object is outside the screen -> reset
        if (xPos > mWidth + 50) Randomize();

        // Draw cloud
        matrix.reset();
        // The matrix holds only a translation, so the bitmap is drawn at its pre-scaled size with
        // its top-left corner at (xPos, yPos).
        matrix.preTranslate(xPos, yPos);
        c.drawBitmap(drawObject, matrix, null);

        c.restore();
    }


}
