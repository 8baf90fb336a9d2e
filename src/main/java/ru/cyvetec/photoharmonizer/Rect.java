/*
 * Holds an axis-aligned rectangle with a fill color and draws it as a filled box labelled with
 * that color's code. The corners x0,y0 and x1,y1 are set at construction, and contains hit-tests
 * against them. drawRect fills the box, then picks a dark or white label color from the fill's
 * brightness and writes the code either horizontally or rotated.
 */
package ru.cyvetec.photoharmonizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class Rect {
	double x0 = 0, y0 = 0, x1 = 0, y1 = 0, mWidth = 0, mHeight = 0;
    int mColor = Color.GRAY, mTextSize = 0;
    boolean verticalText = false;

	/**
	 * The default corners span (10,500) to (110,600), but mWidth and mHeight stay 0, so getWidth
	 * and getHeight return 0 for this form.
	 */
	Rect(){
		x0 = 10;
		y0 = 500;
		x1 = x0 + 100;
		y1 = 600;
	}
	Rect(double x, double y, double w, double h){
		x0 = x;
		y0 = y;
		x1 = x0 + w;
		y1 = y + h;
		mWidth = w;
		mHeight = h;
	}
	
	double getWidth(){
		return mWidth;
	}
	
	double getHeight(){
		return mHeight;
	}
	
	public void drawRect(Canvas canvas) {
        drawRect(canvas, 0);
	}

    // mode: 0 = hex, 1 = decimal RGB, 2 = HSV
    public void drawRect(Canvas canvas, int mode) {
        Paint mRect = new Paint();
        mRect.setColor(mColor);
        mRect.setStyle(Paint.Style.FILL);
        canvas.drawRect((float) x0, (float) y0, (float) x1, (float) y1, mRect);

        float[] hsv = new float[3];
        Color.colorToHSV(mColor, hsv);

        String title = "";

        // The same three formats as PointerView.formatText, chosen by mode instead of a static
        // setting; any other mode leaves the label empty.
        if (mode == 0) {
            title = String.format("#%03X", mColor);
            title = title.replace("#FF", "");
        } else if (mode == 1) {
            long rr = ((mColor >> 16) & 0xFF);
            long gg = ((mColor >> 8) & 0xFF);
            long bb = ((mColor) & 0xFF);
            title = rr + "," + gg + "," + bb;
        } else if (mode == 2) {
            title = String.format("%.2f", hsv[0]) + ":" + String.format("%.2f", hsv[1]) + ":" + String.format("%.2f", hsv[2]);
        }

        // Fills with HSV value above 0.5 get dark gray text and darker fills get white, for
        // contrast.
        if (hsv[2] > 0.5) {
            mRect.setColor(Color.DKGRAY);
        } else {
            mRect.setColor(Color.WHITE);
        }
        mRect.setTextSize(mTextSize);
        mRect.setAntiAlias(true);
        mRect.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        if (verticalText) {
            canvas.save();
            // Rotating 90 degrees about the top-left corner makes the label run down the left
            // edge; subtracting the text size in the rotated frame offsets it by one text size
            // from that edge.
            canvas.rotate(90, (float) x0, (float) y0);
            canvas.drawText(title, 0, title.length(), (float) x0, ((float) y0 - mRect.getTextSize()), mRect);
            canvas.restore();
        } else {
            // A baseline one text size below the top edge keeps the label inside the box.
            canvas.drawText(title, 0, title.length(), (float) x0, ((float) y0 + mRect.getTextSize()), mRect);
        }
    }

    public void setTextSize(int size) {
        mTextSize = size;
    }
	
	public int getColor(){
		return mColor;
	}
	
	public void setColor(int color){
		mColor = color;
	}
	
	public Boolean contains(double x, double y){
		// Edges are inclusive, so points on the border count as inside.
		if (x >= x0 && y >= y0 && x <= x1 && y <= y1) {
			return true;
		}
		return false;
	}
}
