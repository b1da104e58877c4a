// Stand-in for the Baidu Map SDK's GeoCoder: reverse geocoding through the platform's android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Looks the point up on a worker thread; the result reaches the listener on the main thread. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option == null ? null : option.location;
		final Context context = SDKInitializer.getContext();
		if (point == null || context == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = lookUp(context, point);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}

	private static ReverseGeoCodeResult lookUp(Context context, LatLng point) {
		List<Address> addresses = null;
		try {
			if (Geocoder.isPresent()) {
				addresses = new Geocoder(context).getFromLocation(point.latitude, point.longitude, 10);
			}
		} catch (Exception e) {
			addresses = null;
		}
		if (addresses == null || addresses.isEmpty()) {
			return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
		}
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (Address a : addresses) {
			PoiInfo poi = new PoiInfo();
			poi.address = line(a);
			poi.name = a.getFeatureName() != null ? a.getFeatureName() : poi.address;
			poi.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : point;
			pois.add(poi);
		}
		return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, line(addresses.get(0)), pois);
	}

	private static String line(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (a.getAddressLine(i) != null) {
				sb.append(a.getAddressLine(i));
			}
		}
		return sb.toString();
	}

	public void destroy() {
		listener = null;
	}
}
