package com.zalnetra.subway.config;

/**
 * BuildConfig : 서명,공유, 앱랜딩 스토어용 구글,네이버 등 배포정보에 따라 다르게 구현.
 */
public interface BuildConfig {

	/**
	 * 공유기능 - 링크 첨부 
	 */
	String getShareLink();
	
	/**
	 * 마켓정보 : google, naver.onestore,skt ... 
	 */
	String getMarketName();
}
