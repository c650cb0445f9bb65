/*
 * Animates an icicle that first grows in place from its top-center point and then falls with
 * accelerating speed. Each draw paints at the current scale and then either multiplies Scale by a
 * small random growth rate or, once MaxScale is reached, sets CanMove so later frames drop it.
 * When the icicle passes the bottom, CanBeDestroyed is raised for the owner and Randomize restarts
 * it at the top.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Icetaps {
    public boolean IsActive = true, CanRotate = true;
    public boolean CanMove = false;
    public float Scale = 0.1f;
    public float scale;
    // Position of Object
    float xPos = 150, yPos = 0;
    // Speed of Object
    float xSpeed = 0, ySpeed = 1;
    public float globalSpeed = 2;
    public float ScaleGrowthRate = 1.0f;
    public float MaxScale = 1.0f;
    private double mWidth = 400, mHeight = 800;

    public boolean CanBeDestroyed = false;
    // Draw parameters
    Bitmap object;
    public Wallpaper.WallpaperEngine wallpaperEngine;
    private Matrix matrix;

    public Icetaps(Wallpaper.WallpaperEngine wallpaperEngine, Bitmap object) {
        this.object = object;
        this.wallpaperEngine = wallpaperEngine;
        matrix = new Matrix();

        updateDimension(wallpaperEngine.mWidth, wallpaperEngine.mHeight);
    }

    public void updateDimension(double Width, double Height) {
        mWidth = Width;
        mHeight = Height;

        Randomize();
    }

    public void Randomize() {
        // x is chosen between -2 and +2 times the width; for a width of 400 that is -800 to 800.
        xPos = (float) (mWidth * (Math.random() - 0.5) * 4);
        yPos = 0;
        ySpeed = 15;

        // Growth is at most 0.5% per frame; at a rate of 1.005, going from 0.15 to a MaxScale of
        // 1.0 takes about 380 frames.
        ScaleGrowthRate = (float) (1.0 + Math.random() * 0.005);
        MaxScale = (float) (0.5 + Math.random() * 0.5);
        Scale = 0.15f;
        CanMove = false;
    }

    void draw(Canvas c, float offsetX) {
        c.save();

        // Update position
        if (CanMove) {
            // Speed compounds by 25% each frame, so from 15 the steps are 18.75, then about 23.44,
            // and so on.
            ySpeed *= 1.25f;
            yPos += ySpeed;

            // If the object is outside the screen -> reset
            if (yPos > mHeight) {
                CanBeDestroyed = true;
                Randomize();
            }
        }

        // Draw scaled icicle, growing from its top center
        matrix.reset();
        matrix.postTranslate(xPos + offsetX, yPos);
        // The scale pivots on (width/2, 0) and is applied before the translation, so the icicle
        // grows around its top center, and that point lands at (xPos + offsetX, yPos).
        matrix.preScale(Scale,
                Scale,
                object.getWidth() / 2, 0);

        c.drawBitmap(object, matrix, null);

        c.restore();
        // The growth check runs after drawing, so the frame that reaches MaxScale is still drawn
        // without moving; falling starts on the next frame.
        if (Scale < MaxScale)
            Scale *= ScaleGrowthRate;
        else
            CanMove = true;
    }


}
