/*
 * Wires five RouteActivity buttons to one shared click listener. City opens a single-choice dialog
 * of City.Names with act.cityIndex preselected and passes the chosen index to changeCity. About
 * shows the app name, version and message, Search and Route info call act, and New route resets
 * the state and clears the route. After any click, applyMenuItems refreshes which buttons are
 * enabled, because a click can change act.state.
 */
package com.zalnetra.subway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

@Deprecated
public class MenuButtonHelper {
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_city:
                    new AlertDialog.Builder(act)
                            .setTitle("도시선택")
                            .setSingleChoiceItems(StationData.City.Names, act.cityIndex,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog closes before changeCity runs.
                                            dialog.dismiss();
                                            act.changeCity(which);
                                        }
                                    })
                            .create()
                            .show();
                    break;
                case R.id.btn_about:
                    StringBuilder aboutMsg = new StringBuilder()
                            .append(act.getString(R.string.app_name)).append(" (Ver. ").append(act.info.versionName).append(")\n\n")
                            .append(act.getString(R.string.msgAboutMsg_bb));
                    new AlertDialog.Builder(act)
                            .setTitle(R.string.msgAboutTitle)
                            .setMessage(aboutMsg)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                    break;
                case R.id.btn_search:
                    act.showSearch();
                    break;
                case R.id.btn_newroute:
                    // State.None disables this button and route info on the refresh below.
                    act.state = RouteActivity.State.None;
                    act.view.clearRoute();
                    break;
                case R.id.btn_routeinfo:
                    act.showRouteInfo();
                    break;
            }
            // Runs right after each click; a choice made later in a dialog is not followed by a
            // refresh here.
            applyMenuItems();
        }
    };
    private RouteActivity act;
    Button btnAbout;
    Button btnCity;
    Button btnSearch;
    Button btnNewRoute;
    Button btnRouteInfo;

    /**
     * The buttons are looked up in act's current content view, so setContentView must already have
     * run; the final applyMenuItems call sets the initial enabled state.
     */
    public MenuButtonHelper(RouteActivity context) {
        act = context;

        btnRouteInfo = (Button) act.findViewById(R.id.btn_routeinfo);
        btnNewRoute = (Button) act.findViewById(R.id.btn_newroute);
        btnSearch = (Button) act.findViewById(R.id.btn_search);
        btnCity = (Button) act.findViewById(R.id.btn_city);
        btnAbout = (Button) act.findViewById(R.id.btn_about);
        
        btnRouteInfo.setOnClickListener(listener);
        btnNewRoute.setOnClickListener(listener);
        btnSearch.setOnClickListener(listener);
        btnCity.setOnClickListener(listener);
        btnAbout.setOnClickListener(listener);

        applyMenuItems();
    }
    /**
     * Route info and new route are enabled only in state DisplayRoute.
     */
    protected void applyMenuItems() {
        btnRouteInfo.setEnabled(act.state == RouteActivity.State.DisplayRoute);
        btnNewRoute.setEnabled(act.state == RouteActivity.State.DisplayRoute);
    }
}
