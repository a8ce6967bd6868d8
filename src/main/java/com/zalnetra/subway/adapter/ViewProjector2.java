package com.zalnetra.subway.adapter;

import org.json.JSONObject;

/**
 * 같은 JSONObject 를 가지는 여러 뷰가있을 경우 특정뷰만 갱신하기 위함 
 */
public interface ViewProjector2 {
	/**
	 * Not related to ViewProjector by type, so JSONArrayVPAdapterItem cannot use implementers of
	 * this alone.
	 */
	public void projectile(JSONObject object, int id);
}
