/*
 * Shows a short burst of four particles at a touch point that fan out, fall under gravity and
 * fade. The constructor creates each particle's random velocity once. SetPosition moves every
 * particle back to the new origin but keeps the speeds as they were left, including gravity
 * already added. Each draw lowers alpha by 6, applies gravity, moves and paints the particles, and
 * sets CanBeDestroyed once alpha falls below zero.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Vector;

public class TouchPoint {
    public boolean IsActive = true;
    public float globalSpeed = 2;
    private double mWidth = 400, mHeight = 800;

    // Position of Objects
    int Size = 4;
    Vector<Float> xSpeed = new Vector<Float>();
    Vector<Float> ySpeed = new Vector<Float>();
    Vector<Float> xPos = new Vector<Float>();
    Vector<Float> yPos = new Vector<Float>();
    // Initial Position
    float x0Pos, y0Pos;
    // Alpha channel 
    int Alpha = 255;
    // Paint parameters
    Paint paint = new Paint();
    // Acceleration only in vertical direction
    float yAcc = 1;


    /**
     * Set on the 43rd draw: 255 - 43*6 = -3 is the first value below zero.
     */
    public boolean CanBeDestroyed = false;
    // Draw parameters
    Bitmap object, drawObject;
    public Wallpaper.WallpaperEngine wallpaperEngine;
    private Matrix matrix;

    public TouchPoint(Wallpaper.WallpaperEngine wallpaperEngine, Bitmap object) {
        this.object = object;
        matrix = new Matrix();

        updateDimension(wallpaperEngine.mWidth, wallpaperEngine.mHeight);
        this.wallpaperEngine = wallpaperEngine;

        drawObject = object;
        // Create the missing data
        for (int ii = 0; ii < Size; ii++) {
            // Each component lies in (-1.5, 1.5] pixels per frame.
            xSpeed.add((float) (3 * (0.5 - Math.random())));
            ySpeed.add((float) (3 * (0.5 - Math.random())));
            xPos.add(0.0f);
            yPos.add(0.0f);
        }
        // Each draw adds this gravity of 0.25 pixels per frame to every ySpeed.
        yAcc = 0.25f;
    }

    public void SetPosition(float x0Pos, float y0Pos) {
        this.x0Pos = x0Pos;
        this.y0Pos = y0Pos;

        for (int ii = 0; ii < Size; ii++) {
            // Only positions are reset here; speeds carry over from earlier frames.
            xPos.set(ii, x0Pos);
            yPos.set(ii, y0Pos);
        }

    }

    public void updateDimension(double Width, double Height) {
        mWidth = Width;
        mHeight = Height;
    }

    public void SetSpeed(int Speed) {
        // Speed 0 gives 2.0; Speed 1 gives 5.0.
        globalSpeed = (float) (2.0 * (1.0 + 1.5 * Speed));
    }

    void draw(Canvas c) {
        c.save();

        // Update Image Alpha
        Alpha -= 6;

        // Only render the touchpoint if it has not yet disappeared
        if (Alpha > 0) {
            // Update transparency
            paint.setAlpha(Alpha);
        } else {
            // Particles keep moving and are still drawn at zero alpha, so they are invisible but
            // still updated.
            paint.setAlpha(0);

        }
        // Update positions
        for (int ii = 0; ii < Size; ii++) {
            // Gravity is added before the position step, so the first frame already bends
            // downward.
            ySpeed.set(ii, ySpeed.get(ii) + yAcc);

            xPos.set(ii, xPos.get(ii) + xSpeed.get(ii));
            yPos.set(ii, yPos.get(ii) + ySpeed.get(ii));

            // Draw 
            matrix.reset();
            // No scroll offset is applied, so particles are drawn in raw canvas coordinates.
            matrix.preTranslate(xPos.get(ii), yPos.get(ii));
            c.drawBitmap(drawObject, matrix, paint);
        }

        // Destroy the path when it is not visible anymore
        if (Alpha < 0) CanBeDestroyed = true;

        c.restore();
    }


}
