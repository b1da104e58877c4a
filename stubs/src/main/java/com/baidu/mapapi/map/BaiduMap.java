// Stand-in for the Baidu Map SDK's BaiduMap: centre, zoom, markers and listeners of a plain MapView (no map tiles).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView view;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	LatLng target = new LatLng(0, 0);
	float zoom = 12;
	private OnMapTouchListener touchListener;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void addOverlay(OverlayOptions options) {
		// Only markers with a position are kept, and nothing is returned, unlike Baidu's
		// addOverlay, which also draws other overlays and returns the Overlay.
		if (options instanceof MarkerOptions && ((MarkerOptions) options).position != null) {
			markers.add((MarkerOptions) options);
			view.postInvalidate();
		}
	}

	public void clear() {
		markers.clear();
		view.postInvalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		zoom = update.zoom;
		// The change applies at once, with start, change and finish fired together, where Baidu's
		// map animates it over time and reports as it goes.
		statusStart();
		statusChange();
		statusFinish();
		view.postInvalidate();
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	public void setMyLocationEnabled(boolean enabled) {
		// the stand-in draws no own-location layer; callers add their own markers
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/** Draws the map view into a bitmap of the rectangle's size and hands it to the callback on the main thread. */
	public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
		int w = Math.max(1, rect != null ? rect.width() : view.getWidth());
		int h = Math.max(1, rect != null ? rect.height() : view.getHeight());
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	/** Pixels per degree at the current zoom (256 px tiles, 2^zoom tiles round the world). */
	double scale() {
		return 256 * Math.pow(2, zoom) / 360.0;
	}

	void panBy(float dx, float dy) {
		double s = scale();
		target = new LatLng(Math.max(-85, Math.min(85, target.latitude + dy / s)), target.longitude - dx / s);
		view.postInvalidate();
	}

	void touched(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}

	void statusStart() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(getMapStatus());
		}
	}

	void statusChange() {
		if (statusListener != null) {
			statusListener.onMapStatusChange(getMapStatus());
		}
	}

	void statusFinish() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(getMapStatus());
		}
	}
}
