/*
 * Moves one snowflake down the screen with its own size and speed, plus a sideways sway from a
 * wind term built on a sine of time. Falling below the bottom sends the flake through Randomize to
 * a point above the top. Leaving either side by more than 80 pixels wraps it to the other side.
 * Larger flakes fall faster, because both speeds use the same factor as the bitmap size.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Snow {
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

    public Snow(Wallpaper.WallpaperEngine wallpaperEngine, Bitmap object) {
        this.object = object;
        matrix = new Matrix();
        Randomize();
        updateDimension(wallpaperEngine.mWidth, wallpaperEngine.mHeight);
        this.wallpaperEngine = wallpaperEngine;
    }

    public void Randomize() {
        // scale lies in [0.2, 1.0), which gives ySpeed in [0.4, 2.0) and xSpeed in [-scale,
        // scale).
        scale = (float) (0.8f * Math.random() + 0.2f);
        xPos = (float) (Math.random() * mWidth);
        // A start up to 300 pixels above the top spreads out flakes that reset at the same time.
        yPos = -(float) (Math.random() * 300);
        ySpeed = 2 * scale;
        xSpeed = (float) (2 * (Math.random() - 0.5) * scale);
        drawObject = Bitmap.createScaledBitmap(object, (int) (object.getWidth() * scale), (int) (object.getHeight() * scale), true);
    }

    public void updateDimension(double Width, double Height) {
        mWidth = Width;
        mHeight = Height;

        xPos = (int) (Math.random() * Width);
    }

    public void SetSpeed(float Speed) {
        // globalSpeed is proportional to Speed, so Speed 0 stops the fall, while the wind term
        // still moves flakes sideways.
        globalSpeed = 1.25f * Speed;
    }

    void draw(Canvas c, double time, double Wind, float offsetX) {
        c.save();
        // Update position
        yPos += ySpeed * globalSpeed;
        // The sway adds 50*Wind*sin(...) per frame, with a frequency set by the engine's animation
        // speed setting, so flakes drawn with the same time value sway together.
        xPos += xSpeed * globalSpeed + 50 * Wind * Math.sin(2.5 * wallpaperEngine.SETTINGS_ANIMATIONSPEED * time);


        // If the object is outside the screen -> reset
        if (yPos > mHeight) Randomize();
        // Both sides wrap with an 80-pixel margin, so a flake leaves fully before it reappears.
        if (xPos > mWidth + 80) xPos = -80;
        if (xPos < -80) xPos = (float) (mWidth + 80);

        // Draw snowflake
        matrix.reset();
        matrix.postTranslate(xPos + offsetX, yPos);

        c.drawBitmap(drawObject, matrix, null);

        c.restore();
    }


}
