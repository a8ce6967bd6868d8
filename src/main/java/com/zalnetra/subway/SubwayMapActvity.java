/*
 * Reads the station name and coordinates from the starting Intent, shows a MapView as the whole
 * screen and, once the map is ready, puts one marker there and centres on it at zoom 16.
 */
package com.zalnetra.subway;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The area map of a station: the extras stnName, lat and lng (degrees x 1e6) marked on a map.
 */
public class SubwayMapActvity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String name = getIntent().getStringExtra("stnName");
		// Integer micro-degrees become degrees, e.g. 37566000 gives 37.566; a missing extra gives
		// 0.
		final LatLng pos = new LatLng(getIntent().getIntExtra("lat", 0) / 1e6, getIntent().getIntExtra("lng", 0) / 1e6);
		setTitle(name);

		MapView mapView = new MapView(this);
		setContentView(mapView);
		// The MapView must get onCreate with the saved state before getMapAsync.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				map.addMarker(new MarkerOptions().position(pos).title(name));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 16f));
			}
		});
	}
}
