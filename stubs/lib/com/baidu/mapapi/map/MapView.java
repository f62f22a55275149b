package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (not served by any registry): no map tiles; it draws a
 * light grid and, when a MyLocationOverlay has data, a blue dot at its centre.
 */
public class MapView extends View {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		paint.setColor(0xFFDDD8CE);
		for (int x = 0; x < getWidth(); x += 64)
			canvas.drawLine(x, 0, x, getHeight(), paint);
		for (int y = 0; y < getHeight(); y += 64)
			canvas.drawLine(0, y, getWidth(), y, paint);
		for (Overlay overlay : overlays) {
			if (overlay instanceof MyLocationOverlay && ((MyLocationOverlay) overlay).data != null) {
				paint.setColor(0xFF2F7BEA);
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, paint);
			}
		}
	}
}
