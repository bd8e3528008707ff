/*
 * Receives location fixes and, only when the owner's libraryLevel is 5, records latitude,
 * longitude, the current date and the time into algorithmInput. It then runs the owner's algorithm
 * to refresh algorithmOutput. Setting locationValid here is what lets AngleMonitorListener start
 * comparing angles.
 */
package com.samsung.android.sdk.sensorextension;

import android.location.Location;
import android.util.Log;

import com.samsung.location.SCurrentLocListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class CurrentLocationListener implements SCurrentLocListener {
    final MaximUVSensor owner;

    CurrentLocationListener(MaximUVSensor owner) {
        this.owner = owner;
    }

    public void onCurrentLocation(Location location) {
        if (owner.libraryLevel == 5) {

            owner.locationValid = true;

            owner.algorithmInput[1] = (float) location.getLatitude();    //  latitude information
            owner.algorithmInput[2] = (float) location.getLongitude();     //  longitude information

            // Date and time become integers, so leading zeros are lost, e.g. "093005" is stored as
            // 93005.
            String date = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());
            String time = new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());

            owner.algorithmInput[12] = Integer.parseInt(date);
            owner.algorithmInput[13] = Integer.parseInt(time);
            owner.algorithmInput[10] = 0;
            owner.runAlgorithm(owner.algorithmInput, owner.algorithmOutput);
            Log.d("UvSLocation", "SLocation fixed");
        }
    }
}
