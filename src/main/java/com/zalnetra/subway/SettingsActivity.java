/*
 * Shows a settings list whose rows are JSONObjects built once by getItems: a city picker, a
 * checkbox for suppressing the quit popup, and app info. The anonymous adapter draws each row from
 * its JSON fields and binds checkboxes to SharedPreferences under the row's key. Row clicks
 * dispatch on that key to a city dialog, an info dialog, or a checkbox click. The city choice is
 * forwarded to the RouteActivity held in act. The quit-popup row is disabled until 14 days after
 * the stored first-run time and is left out for two market names.
 */
package com.zalnetra.subway;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.zalnetra.subway.config.BuildConfigFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	static final String TAG = "SettingsActivity";
	private Context context;
	private ListView listview;

	ArrayAdapter<JSONObject> adapter;
	List<JSONObject> items;
	SharedPreferences prefs;
	/**
	 * Read when this activity object is constructed, so RouteActivity.context must already hold a
	 * RouteActivity by then.
	 */
	final RouteActivity act = (RouteActivity) RouteActivity.context;
	final String KEY_PREF_SUPRESS_QUIT_POPUP = "pref_supress_quit_popup2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Stores false on first launch, so the true default used when binding checkboxes never
		// applies to this key.
		if (!prefs.contains(KEY_PREF_SUPRESS_QUIT_POPUP)) {
			prefs.edit().putBoolean(KEY_PREF_SUPRESS_QUIT_POPUP, false).commit();
		}

		getSupportActionBar().setTitle("설정");

		setContentView(R.layout.act_settings);

		listview = (ListView) findViewById(R.id.listview);

		View view = findViewById(R.id.realRootLayout);
		Window window = getWindow();

		if (Build.VERSION.SDK_INT >= 35) {
			window.setNavigationBarContrastEnforced(true);
			new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
					//      Sets the status bars to a light appearance.
					.setAppearanceLightStatusBars(true);
		}
		// Pads the root by the system bar insets and consumes them, so child views receive none.
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        }
    );

		// The count and rows come from the items field rather than the adapter's own list, so
		// calling notifyDataSetChanged after changing items is what refreshes the rows.
		adapter = new ArrayAdapter<JSONObject>(this, 0) {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public JSONObject getItem(int position) {
				return items.get(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.preference_checkbox, null);

				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView summary = (TextView) convertView.findViewById(R.id.summary);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				JSONObject item = getItem(position);
				title.setText(item.optString("title"));
				summary.setText(item.optString("summary"));
				boolean isEnabled = !item.optBoolean("isDisabled", false);
				title.setEnabled(isEnabled);
				summary.setEnabled(isEnabled);
				// Only rows of type "check" show a checkbox; INVISIBLE keeps its space in the
				// layout.
				checkBox.setVisibility(item.optString("type").equals("check") ? View.VISIBLE : View.INVISIBLE);

				if (checkBox.getVisibility() == View.VISIBLE) {	// visible 이면
					checkBox.setEnabled(isEnabled);
					Object _tag = checkBox.getTag();
					{
						String key = item.optString("key");
						boolean hasValue = prefs.contains(key);
						// A key with no stored value reads as checked.
						boolean value = prefs.getBoolean(key, true);
						checkBox.setChecked(value);
						// A non-empty summaryOn or summaryOff replaces the summary text; the rows
						// built in getItems set neither, so their summary stays.
						String summaryOn = item.optString(value ? "summaryOn" : "summaryOff");
						if (summaryOn.length() > 0)
							summary.setText(summaryOn);

						// A recycled row view gets a new listener on each bind, which replaces the
						// one set for the previous row.
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton button, boolean isChecked) {
								// A disabled checkbox reverts the change instead of acting on it.
								if (button.isEnabled() == false) {
									button.setChecked(!isChecked);
									return;
								}
								// 팝업 안띄우기 체크 박스 눌렀을경우 수행
								if (key.equals("pref_supress_quit_popup2"))
									handlePrefsSupressQuitPopup(button, isChecked);
							}
						});
					}
				}
				// Visibility follows the item's "summary" field only, not summaryOn or summaryOff.
				summary.setVisibility(item.optString("summary").length() > 0 ? View.VISIBLE : View.GONE);

				// Keeping the checkbox unfocusable lets a row tap reach the list's item click
				// listener.
				checkBox.setFocusableInTouchMode(false);
				checkBox.setFocusable(false);
				return convertView;
			}
		};

		// The rows are built once per activity instance.
		if (items == null) {
			items = getItems();
			adapter.notifyDataSetChanged();
		}

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

	}

	/**
	 * Checking opens a confirmation: OK stores true, while cancel or dismissing the dialog
	 * unchecks the box and stores false. Unchecking stores false directly.
	 */
	private void handlePrefsSupressQuitPopup(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			View view = getLayoutInflater().inflate(R.layout.supress_quit_popup_confirm, null);

			new AlertDialog.Builder(context).
					setTitle("종료 팝업을 안띄우시겠습니까?").
					setView(view).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							buttonView.setChecked(true);
							prefs.edit().putBoolean(KEY_PREF_SUPRESS_QUIT_POPUP, true).apply();
							adapter.notifyDataSetChanged();
						}
					}).
					setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							buttonView.setChecked(false);
							prefs.edit().putBoolean(KEY_PREF_SUPRESS_QUIT_POPUP,false).apply();
							adapter.notifyDataSetChanged();
						}
					}).
					setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							buttonView.setChecked(false);
							prefs.edit().putBoolean(KEY_PREF_SUPRESS_QUIT_POPUP,false).apply();
							adapter.notifyDataSetChanged();
						}
					}).
					create().show();

		} else {
			prefs.edit().putBoolean(KEY_PREF_SUPRESS_QUIT_POPUP,false).apply();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GAUtil.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GAUtil.activityStop(this);
	}

	@SuppressWarnings("deprecation")
	private List<JSONObject> getItems() {
		List<JSONObject> items = new ArrayList<JSONObject>();
		com.zalnetra.subway.config.BuildConfig buildConfig = BuildConfigFactory.getInstance();
		try {
			JSONObject item;
			item = new JSONObject().put("type", "text").put("title", "지역 설정").put("key", "pref_area")
					.put("summary", StationData.City.Names[act.cityIndex]);
			items.add(item);

			// With no stored first-run time, the current time is used, so the option stays
			// disabled for the next 14 days.
			long firstrun = prefs.getLong("firstRunDate", System.currentTimeMillis());

			// 현재 날짜
			String nowDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
			// Eight-digit year-month-day numbers sort in the same order as the dates, so a plain
			// integer comparison works.
			int current = Integer.parseInt(nowDate);

			// 고정 적용 날짜(지정 14일 후) 설정
			Calendar temp = Calendar.getInstance();
			temp.setTimeInMillis(firstrun);
			temp.add(Calendar.DATE, 14);

			String pinned = new SimpleDateFormat("yyyyMMdd").format(temp.getTime());
			// Hangul characters are not pattern letters, so only MM and dd are replaced in this
			// message.
			String tempts = new SimpleDateFormat("이 옵션은 MM월dd일 이후 사용할 수 있습니다.").format(temp.getTime());
			int pintime = Integer.parseInt(pinned);

			{
				// 비활성화 된 메뉴에는 사용 가능 날짜를 설명으로 표시
				boolean isDisabled 	= current < pintime; // true : 비활성 / false : 활성
				String summary 		= isDisabled ? tempts : "";

				item = new JSONObject();
				item.put("type", "check")
						.put("title", "종료 팝업 안띄우기")
						.put("summary", summary)
						.put("key", KEY_PREF_SUPRESS_QUIT_POPUP)
						.put("isDisabled", isDisabled);

				String marketName = buildConfig.getMarketName();
				// yes24, bb 에서는 표시하지 않는다.
				if (!"yes24".equalsIgnoreCase(marketName) && !"bb".equalsIgnoreCase(marketName)) {
					items.add(item);
				}
			}

			{
				item = new JSONObject();
				item.put("type", "text")
					.put("title", "지하철 노선도 정보")
					.put("key", "pref_info");
				items.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row has a key, so the dispatch depends only on that string.
		String key = adapter.getItem(position).optString("key");
		if (key.equals("pref_area"))
			handlePrefArea(position);
		else if (key.equals("pref_info"))
			handlePrefInfo();
		else if (key.equals("pref_madbox_enable")) {
			// performClick toggles the checkbox, which runs its change listener just as a direct
			// tap would.
			CheckBox chkb = (CheckBox) view.findViewById(R.id.checkBox1);
			chkb.performClick();
		} else if (key.equals("pref_admob_interstitial_enable")) {
			CheckBox chkb = (CheckBox) view.findViewById(R.id.checkBox1);
			chkb.performClick();
		} else if (key.equals("pref_supress_quit_popup2")) {
			CheckBox chkb = (CheckBox) view.findViewById(R.id.checkBox1);
			chkb.performClick();
		}

	}

	/**
	 * fpos is the row whose summary is updated to the chosen city name.
	 */
	private void handlePrefArea(final int fpos) {

		new AlertDialog.Builder(context).setTitle("도시선택")
				.setSingleChoiceItems(StationData.City.Names, act.cityIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The city change is applied first, then the row summary is updated and
						// the list refreshed.
						act.changeCity(which);

						try {
							items.get(fpos).put("summary", StationData.City.Names[which]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
				}).create().show();
	}

	private void handlePrefInfo() {
		StringBuilder sbMessage = new StringBuilder();
		String myappinfo = "";
		String strMsgAboutMsg = getString(R.string.msgAboutMsg);
		String marketName = BuildConfigFactory.getInstance().getMarketName();
		// Only the bb and yes24 market names change the message; any other name keeps the default
		// text.
		if (marketName.equals("bb")) {
			strMsgAboutMsg = getString(R.string.msgAboutMsg_bb);
			myappinfo = " for bb edition.";
		}
		else if (marketName.equals("yes24")) {
			strMsgAboutMsg = getString(R.string.msgAboutMsg_yes24);
			myappinfo = " for yes24 edition.";
		}
		sbMessage.append("<b>").append(getString(R.string.app_name)).append("</b>").append(myappinfo);
		// The non-breaking spaces keep the version name and build number together.
		sbMessage.append("\n\t(ver ").append(act.info.versionName).append("\u00a0\u00a0\u00a0b").append(act.info.versionCode).append(")");
		sbMessage.append(strMsgAboutMsg);

		// Newlines become <br> because Html.fromHtml treats raw newlines as ordinary whitespace.
		String message = sbMessage.toString().replace("\n", "<br>");
		new AlertDialog.Builder(this).setTitle(R.string.msgAboutTitle)
				.setMessage(Html.fromHtml(message)).setPositiveButton(android.R.string.ok, null).create()
				.show();
	}
}
