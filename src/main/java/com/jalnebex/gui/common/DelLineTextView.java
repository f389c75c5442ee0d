/*
 * Draws a straight line across the middle of its text, like a strike-through, in a color read from
 * the delLineTextView style attributes.
 */
package com.jalnebex.gui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnebex.gui.R;

public class DelLineTextView extends TextView {
	
	private Paint mPaint;

	public DelLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.delLineTextView); 
		// Index 0 is the first attribute of that styleable, and without it the line is white.
		int lineColor = array.getColor(0, Color.WHITE);
		array.recycle();
		mPaint = new Paint(); 
		mPaint.setStyle(Paint.Style.STROKE); 
		mPaint.setColor(lineColor); 
	}

	@Override 
    public void onDraw(Canvas canvas) { 
         super.onDraw(canvas); 
         // The line is drawn after super, so it lies over the text, at the height halved by
         // integer division.
         canvas.drawLine(0, this.getHeight()/2, this.getWidth(), this.getHeight()/2, mPaint); 
    } 

}
