/*
 * Builds each pager page from the JSON array in dataSource: a ViewProjector from createObject is
 * filled with the element at that page position, added to the container as a View, and returned as
 * the page key.
 */
package com.zalnetra.subway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class JSONArrayVPAdapterItem extends JSONArrayVPAdapter {

	public JSONArrayVPAdapterItem(Context context) {
		super(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewProjector projector = createObject();
		projector.projectile(dataSource.optJSONObject(position));
		container.addView((View) projector);
		return projector;
	}

	public ViewProjector createObject() {
		//implement subclass ...
		return null;
	}

}
