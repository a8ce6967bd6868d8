/*
 * Shows a station search dialog built in code: a query field, a no-result text and a list. Each
 * edit of the query calls search, which rebuilds the stations and lines lists in step with the
 * adapter's rows, so a clicked position indexes all three. pick closes the dialog and hands the
 * station and line to the activity. show must run first, because search fills the adapter and pick
 * dismisses the dialog that show creates.
 */
package com.zalnetra.subway;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The station search dialog: the stations of the current city whose name contains the typed
 * text, one entry per station and line, the most often picked first. Picking an entry shows that
 * station's dialog on the route screen.
 */
public class StationSearch {
	private final Activity activity;
	private final List<Station> stations = new ArrayList<Station>();
	private final List<Integer> lines = new ArrayList<Integer>();
	private ArrayAdapter<String> adapter;
	private AlertDialog dialog;

	public StationSearch(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText query = new EditText(activity);
		query.setHint("역 이름");
		query.setSingleLine();
		layout.addView(query);
		TextView empty = new TextView(activity);
		empty.setText(R.string.msgNoSearchResult);
		empty.setPadding(24, 24, 24, 24);
		layout.addView(empty);
		ListView list = new ListView(activity);
		// The no-result text is visible only while the adapter has no rows.
		list.setEmptyView(empty);
		layout.addView(list);

		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> pick(position));
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so input of only spaces matches every station, like an empty query.
				search(s.toString().trim());
			}
		});
		// Fills the list with every station before the dialog appears.
		search("");

		dialog = new AlertDialog.Builder(activity)
				.setTitle("역 검색")
				.setView(layout)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.show();
	}

	/** An empty text matches every station, like the data source's LIKE search. */
	private void search(String text) {
		final StationData data = StationData.getData();
		List<Station> found = new ArrayList<Station>();
		for (Station s : data.getList()) {
			// Case-sensitive substring match anywhere in the name.
			if (s.name.contains(text)) found.add(s);
		}
		// Most picked first; Collections.sort is stable, so stations with equal counts keep the
		// network's order.
		Collections.sort(found, (a, b) -> data.getFrequency(b.no) - data.getFrequency(a.no));

		stations.clear();
		lines.clear();
		adapter.clear();
		for (Station s : found) {
			for (int line : s.lineno) {
				stations.add(s);
				lines.add(line);
				adapter.add(s.name + "(" + data.getLineName(line) + ")");
			}
		}
	}

	private void pick(int position) {
		dialog.dismiss();
		Station station = stations.get(position);
		int line = lines.get(position);
		// IRouteActivity takes an extra true argument; an activity implementing neither interface
		// gets nothing and the dialog just closes.
		if (activity instanceof IRouteActivity) {
			((IRouteActivity) activity).displaySearchStationInfo(station, line, true);
		} else if (activity instanceof IRouteActvity) {
			((IRouteActvity) activity).displaySearchStationInfo(station, line);
		}
	}
}
