// Stand-in for the Baidu Location SDK (no registry serves it): start() delivers, on the main
// thread, one fix built from the platform's newest last known location (nothing when there is none);
// the city comes from android.location.Geocoder when available. Coordinates stay as the platform gives them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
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

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation loc = started ? locate() : null;
			if (loc == null)
				return;
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(loc);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		Location best = null;
		for (String p : lm.getAllProviders()) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(p))
				continue;
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException e) {
				// no location permission for this provider
			}
		}
		if (best == null)
			return null;
		String city = null;
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> a = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (a != null && !a.isEmpty())
					city = a.get(0).getLocality();
			} catch (Exception e) {
				// no geocoder answer: city stays null
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), city);
	}
}
