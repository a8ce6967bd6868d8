/*
 * Supplies this build's BuildConfig. It loads BuildConfigImpl by reflection when that class
 * exists; if the class is missing or cannot be instantiated, it returns a built-in config naming
 * the google market.
 */
package com.zalnetra.subway.config;

import android.util.Log;

public class BuildConfigFactory {

	public static BuildConfig getInstance () {
		try{
			return (BuildConfig) Class.forName("com.zalnetra.subway.config.BuildConfigImpl").newInstance();
		}catch (ClassNotFoundException e) {
			Log.i("BuildConfigFactory", "return google buildConfig");
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return new BuildConfig() {
			@Override
			public String getShareLink() {
				return "market://details?id=com.zalnetra.subway";
			}

			@Override
			public String getMarketName() {
				return "google";
			}
		};
	}
}
