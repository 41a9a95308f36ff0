/*
 * Map overlay that paints one bitmap at a fixed geographic point, converting it to screen pixels
 * on every draw.
 */
package isky.help.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

/**
 * 搭车点覆盖物
 *
 * @extends com.baidu.mapapi.Overlay
 */
public class CarpoolPointOverlay extends Overlay {
	private GeoPoint geoPoint;
	private Bitmap bitmap;
	Paint paint = new Paint();

	public CarpoolPointOverlay(GeoPoint geoPoint, Bitmap bitmap) {
		this.geoPoint = geoPoint;
		this.bitmap = bitmap;
	}

	/**
	 * Accepts a context but stores nothing.
	 */
	public void setContext(Context context) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		try {
			// Drawing only on the non-shadow pass keeps the bitmap from being painted twice per
			// frame; its top-left corner sits on the projected point.
			if (!shadow) {
				Point point = mapView.getProjection().toPixels(geoPoint, null);
				if (bitmap != null)
					canvas.drawBitmap(bitmap, point.x, point.y, paint);
			}
			super.draw(canvas, mapView, shadow);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {

		return super.onTap(p, mapView);
	}
}
