/*
 * Takes a JSONObject and shows its data in the implementing view.
 */
package com.zalnetra.subway.adapter;

import org.json.JSONObject;

public interface ViewProjector {
	public void projectile(JSONObject object);
}
