package com.zalnetra.subway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 중간화면, 실행 후 바로 지하철 선택으로 넘어감
 * 
 */
public class SubwayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Goes straight to RouteActivity and finishes, so Back never returns here.
		startActivity (new Intent(this, RouteActivity.class));
		finish();
	}
}
