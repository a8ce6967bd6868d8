/*
 * Route-screen callbacks; DisplayUtil casts its activity to report the selected result page.
 */
package com.zalnetra.subway;

public interface IRouteActvity{
	
	void focus(int posx, int posy);
	void setResultSelection(int selection);
    void displaySearchStationInfo(Station station, int line); 
    
}
