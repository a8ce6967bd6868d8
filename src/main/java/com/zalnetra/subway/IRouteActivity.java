/*
 * Operations a route screen offers: selecting a result by index, focusing on x/y coordinates, and
 * showing a searched station's info.
 */
package com.zalnetra.subway;

public interface IRouteActivity {
    void setResultSelection(int index);

    void focus(int x, int y);

    void displaySearchStationInfo(Station station, int line, boolean searchMap);
}
