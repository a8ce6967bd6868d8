package com.zalnetra.subway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list adapter over a JSONArray. Each row is the ViewProjector (a View) that createObject
 * returns, filled by projectile with the row's object.
 */
public class JSONArrayAdapterItem extends BaseAdapter {
	protected Context context;
	protected JSONArray dataSource = new JSONArray();

	public JSONArrayAdapterItem(Context context) {
		this.context = context;
	}

	public void setDataSource(JSONArray dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataSource.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return dataSource.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewProjector projector = convertView instanceof ViewProjector ? (ViewProjector) convertView : createObject();
		projector.projectile(getItem(position));
		return (View) projector;
	}

	/**
	 * Subclasses supply the row, which must also be a View.
	 */
	public ViewProjector createObject() {
		return null;
	}
}
