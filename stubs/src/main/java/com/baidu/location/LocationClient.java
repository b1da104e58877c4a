// Stand-in for the Baidu Location SDK's LocationClient: fixes come from the platform's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager lm = manager();
		if (lm == null) {
			return;
		}
		started = true;
		// Under 1000 ms this stub still repeats fixes every second, whereas Baidu's client locates
		// only once for such a span.
		long interval = Math.max(option.scanSpan, 1000);
		for (String provider : providers()) {
			try {
				if (lm.isProviderEnabled(provider)) {
					lm.requestLocationUpdates(provider, interval, 0, platformListener, Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				// no permission or no such provider: that provider gives no fixes
			}
		}
		requestLocation();
	}

	/** Hands the latest known fix to the listeners; new fixes follow as the platform reports them. */
	public int requestLocation() {
		LocationManager lm = manager();
		// Here 1 means not started and 2 means no provider has a last fix; in Baidu's client, 2
		// means no listener is registered.
		if (lm == null || !started) {
			return 1;
		}
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// no permission or no such provider
			}
		}
		if (best == null) {
			return 2;
		}
		final Location fix = best;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(fix);
			}
		});
		return 0;
	}

	public void stop() {
		started = false;
		LocationManager lm = manager();
		if (lm != null) {
			try {
				lm.removeUpdates(platformListener);
			} catch (RuntimeException e) {
				// nothing registered
			}
		}
	}

	private void deliver(Location location) {
		if (!started || location == null) {
			return;
		}
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(fix);
		}
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		if (option.openGps) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		list.add(LocationManager.NETWORK_PROVIDER);
		return list;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
