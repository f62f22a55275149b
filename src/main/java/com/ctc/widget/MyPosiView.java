/*
 * Draws the car_icon drawable at its intrinsic size in the top-left corner, with a tinted,
 * sheared, half-height copy drawn first as a shadow. onDraw loads the resource on every pass. It
 * tints a mutated copy and draws that copy under a temporary canvas transform, then restores the
 * canvas and draws the untinted drawable on top.
 */
package com.ctc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ktc.CTC_Driver.R;

public class MyPosiView extends View {

	Paint paint ;
	
	public MyPosiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MyPosiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyPosiView(Context context) {
		super(context);
    	paint = new Paint();
    	paint.setAntiAlias(true);
        //black drop shadow
        paint.setShadowLayer(5, 5, 5, 0xFF000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}
	
	 @Override
		public void onDraw(Canvas canvas) {
		 super.onDraw(canvas);

	 		Drawable mDrawable = getResources().getDrawable(R.drawable.car_icon);
	 		// mutate keeps the color filter on this copy from changing the state shared with other
	 		// drawables loaded from the same resource.
	 		Drawable mTest = getResources().getDrawable(R.drawable.car_icon).mutate();
	 		Drawable drawTest = getResources().getDrawable(R.drawable.car_icon);
	 		
			int PicWidth = mDrawable.getIntrinsicWidth();
			int PicHeight = mDrawable.getIntrinsicHeight();
			
			int layerY = PicHeight;
			drawTest.setBounds(0, layerY, PicWidth, layerY*2);
			mDrawable.setBounds(0, 0 , PicWidth ,PicHeight);
			mTest.setBounds(0, 0 , PicWidth ,PicHeight);
			
			// semi-transparent skewed copy drawn as the shadow
			canvas.drawColor(Color.TRANSPARENT);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// SRC_IN keeps the icon's alpha shape but replaces its colors with half-transparent
			// black.
			mTest.setColorFilter(0x7f000000, PorterDuff.Mode.SRC_IN);
			// For a 100x80 icon, the shadow's top-left maps to (45, 40) and its bottom-left to (0
			// - 0.9*40 + 45, 40 + 40) = (9, 80). Its base therefore lines up with the icon's
			// bottom, and the shadow leans left at half height.
			canvas.translate((int)(0.9*PicWidth / 2f) , PicHeight / 2);
			canvas.skew(-0.9f	,0 );
			canvas.scale(1f,0.5f);
			mTest.draw(canvas);
			mDrawable.clearColorFilter();
			// Restored so the icon itself is drawn without the shadow transform.
			canvas.restore();
			
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// Drawn after the shadow so it appears on top.
			mDrawable.draw(canvas);
			canvas.restore();
	    }
}
