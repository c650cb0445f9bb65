package com.galvevo.winterfantasy_livewallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Vector;

/**
 * One burst of 100 particles from a common point that share one graphic, fall under gravity and
 * fade out.
 */
public class Fireworks {
    public boolean IsActive = true;
    public float globalSpeed = 2;
    private double mWidth = 400, mHeight = 800;

    // Position of Objects
    int Size = 100;
    Vector<Float> xSpeed = new Vector<Float>();
    Vector<Float> ySpeed = new Vector<Float>();
    Vector<Float> xPos = new Vector<Float>();
    Vector<Float> yPos = new Vector<Float>();
    // Initial Position
    float x0Pos, y0Pos;
    // Rotations Angle
    float rotationAngle;
    // Index of graphics
    Vector<Integer> graphicsIndex = new Vector<Integer>();
    // Alpha channel of fireworks
    int Alpha = 255;
    float xScale = 1;
    // Paint parameters
    Paint paint = new Paint();
    // Acceleration only in vertical direction
    float yAcc = 1;

    public boolean CanBeDestroyed = false;
    // Draw parameters
    Bitmap object, drawObject;
    public Wallpaper.WallpaperEngine wallpaperEngine;
    private Matrix matrix;

    private Vector<Bitmap> graphics = new Vector<Bitmap>();

    /**
     * Six bitmaps are decoded per instance; graphicsIndex values must stay in 0 to 5 to index this
     * list.
     */
    public Fireworks(Wallpaper.WallpaperEngine wallpaperEngine, Resources resources) {
        // Place the different fireworks graphics
        // in a list to be randomly selected
        graphics.add(BitmapFactory.decodeResource(resources, R.drawable.fw_blue));
        graphics.add(BitmapFactory.decodeResource(resources, R.drawable.fw_lightblue));
        graphics.add(BitmapFactory.decodeResource(resources, R.drawable.fw_orange));
        graphics.add(BitmapFactory.decodeResource(resources, R.drawable.fw_purple));
        graphics.add(BitmapFactory.decodeResource(resources, R.drawable.fw_yellow));
        graphics.add(BitmapFactory.decodeResource(resources, R.drawable.fw_ministar));

        matrix = new Matrix();
        this.wallpaperEngine = wallpaperEngine;
        drawObject = object;
        yAcc = 0.1f;
    }

    public void SetPosition(float x0Pos, float y0Pos) {
        this.x0Pos = x0Pos;
        this.y0Pos = y0Pos;
        // Reset all particle data
        xSpeed = new Vector<Float>();
        ySpeed = new Vector<Float>();
        xPos = new Vector<Float>();
        yPos = new Vector<Float>();
        graphicsIndex = new Vector<Integer>();

        // Pick one of the fireworks graphics for all particles
        int Index = (int) (Math.random() * 5.99f); // indices 0 to 5 yield 6 options
        // MaxSpeed lies in 10 to 25, and each velocity component falls within plus or minus half
        // of it, e.g. up to 12.5 for MaxSpeed 25.
        float MaxSpeed = (float) (10.0 + Math.random() * 15.0f);

        for (int ii = 0; ii < Size; ii++) {
            xPos.add(x0Pos);
            yPos.add(y0Pos);
            xSpeed.add((float) (MaxSpeed * (0.5 - Math.random())));
            ySpeed.add((float) (MaxSpeed * (0.5 - Math.random())));
            graphicsIndex.add(Index);
        }
    }

    public void updateDimension(double Width, double Height) {
        mWidth = Width;
        mHeight = Height;

        // Besides storing the size, this restarts the burst: full opacity, a thin start width and
        // a new centre in the upper 40% of the screen (height / 2.5).
        Alpha = 255;
        xScale = 0.1f;
        SetPosition((float) (mWidth * Math.random()), (float) (mHeight * Math.random() / 2.5));
    }

    public void SetSpeed(int Speed) {
        globalSpeed = (float) (3.0 * (1.0 + 1.5 * Speed));
    }

    void draw(Canvas c, float xOffset) {
        c.save();

        // Update Image Alpha
        Alpha -= 7;

        // Only render the fireworks if it has not yet disappeared
        if (Alpha > 0) {
            // Update transparency
            paint.setAlpha(Alpha);
            // Update positions
            for (int ii = 0; ii < ySpeed.size(); ii++) {
                // Gravity is added before the move, so each frame's step already includes that
                // frame's pull.
                ySpeed.set(ii, ySpeed.get(ii) + yAcc);
                xPos.set(ii, xPos.get(ii) + xSpeed.get(ii));
                yPos.set(ii, yPos.get(ii) + ySpeed.get(ii));

                // update rotational angle of each fireworks component
                if (Math.signum(xSpeed.get(ii)) == 1.0f)
                    rotationAngle = (float) (180 * Math.atan(ySpeed.get(ii) / xSpeed.get(ii)) / Math.PI + 90);
                else
                    rotationAngle = (float) (180 * Math.atan(ySpeed.get(ii) / xSpeed.get(ii)) / Math.PI + 180 + 90);

                // Draw scaled and rotated fireworks particle
                matrix.reset();
                // Pre-operations act on the bitmap first: it is rotated about its top-left corner,
                // then squeezed horizontally by xScale, then placed by the translate. xScale grows
                // 0.1, 0.15, 0.225, ... and stops at about 1.14, not at exactly 1.
                matrix.preScale(xScale, 1);
                // The angle follows the flight direction; atan only covers -90 to 90 degrees, so
                // 180 more is added for particles whose xSpeed is not positive.
                matrix.preRotate(rotationAngle);
                matrix.postTranslate(xPos.get(ii) + xOffset, yPos.get(ii));
                // xOffset shifts the whole burst with the home-screen scroll.
                c.drawBitmap(graphics.get(graphicsIndex.get(ii)), matrix, paint);
            }

            // enlarge the image to give the impression of a zoom
            if (xScale < 1)
                xScale *= 1.5f;
        } else {
            // Alpha drops by 7 per draw and is reset only by updateDimension, so a burst shows for
            // 36 draws (255 - 7 * 36 = 3) and stays hidden afterwards.
            paint.setAlpha(0);
        }
        c.restore();
    }


}
