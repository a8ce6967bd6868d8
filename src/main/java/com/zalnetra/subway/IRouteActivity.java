package com.zalnetra.subway;

/**
 * Route screen operations: result selection, focus, and station search display.
 */
public interface IRouteActivity {
    void setResultSelection(int index);

    void focus(int indexOfBlocks, int indexOfResult);

    void displaySearchStationInfo(Station selection, int line, boolean showWindow);
}
