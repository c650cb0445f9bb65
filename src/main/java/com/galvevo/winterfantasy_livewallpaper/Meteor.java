/*
 * Draws a meteor that enters at the top at a random x and travels in a straight line in a random
 * direction until it is 100 pixels below the screen. updateDimension stores the size and also
 * rolls a new trajectory, scale and pre-scaled bitmap. The rotation angle is derived once there
 * from the velocity. After the meteor leaves the screen, draw does nothing until updateDimension
 * is called again.
 */
package com.galvevo.winterfantasy_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Meteor {
    public float scale;
    public boolean IsActive = true;
    Paint paint = new Paint();
    // Position of Object
    float xPos = 150, yPos = 0;
    // Speed of Object
    float xSpeed = 0, ySpeed = 1;
    float rotationSpeed = 1;
    float rotationAngle = 0;
    public float globalSpeed = 2;
    public boolean CanBeDestroyed = false;
    private double mWidth = 400, mHeight = 800;
    // Draw parameters
    Bitmap object, drawObject;
    public Wallpaper.WallpaperEngine wallpaperEngine;
    Matrix matrix = new Matrix();

    public Meteor(Wallpaper.WallpaperEngine wallpaperEngine, Bitmap object) {
        this.object = object;

        updateDimension(wallpaperEngine.mWidth, wallpaperEngine.mHeight);
        this.wallpaperEngine = wallpaperEngine;

        paint.setFilterBitmap(true);
    }

    public void updateDimension(double Width, double Height) {
        mWidth = Width;
        mHeight = Height;

        xPos = (float) (mWidth * (Math.random()));
        yPos = 0;

        scale = (float) (0.5 + 0.5 * Math.random());

        // ySpeed is in [4, 8) and xSpeed in [-6, 6), so the meteor always moves downward and may
        // drift either way.
        ySpeed = (float) (4 * (1.0 + Math.random()));
        xSpeed = (float) (12 * (Math.random() - 0.5));

        // atan alone covers only -90 to 90 degrees, so 180 is added when xSpeed is not positive,
        // which turns the image to the left. For example, ySpeed 4 and xSpeed -4 give atan(-1) =
        // -45, plus 180 = 135 degrees.
        if (Math.signum(xSpeed) == 1.0f)
            rotationAngle = (float) (180 * Math.atan(ySpeed / xSpeed) / Math.PI);
        else
            rotationAngle = (float) (180 * Math.atan(ySpeed / xSpeed) / Math.PI + 180);
        drawObject = Bitmap.createScaledBitmap(object, (int) (object.getWidth() * scale), (int) (object.getHeight() * scale), true);
    }

    public void SetSpeed(int Speed) {
        // Speed 0 keeps the base velocity; Speed 1 doubles it.
        globalSpeed = (float) (1.0 * (1.0 + Speed));
    }

    public void draw(Canvas c) {
        // Only move and draw while the object is still on the screen
        if (yPos < mHeight + 100) {
            c.save();
            // Update position
            yPos += ySpeed * globalSpeed;
            xPos += xSpeed * globalSpeed;

            // Draw rotated meteor
            matrix.reset();
            // The rotation about the bitmap's origin is applied first, then the translation moves
            // that origin to (xPos, yPos).
            matrix.preRotate(rotationAngle);
            matrix.postTranslate(xPos, yPos);

            c.drawBitmap(drawObject, matrix, paint);
            c.restore();
        }
    }


}
