/*
 * Runs once on its own thread soon after the service is created. It reads the last known fix for
 * the service's current provider and copies latitude, longitude and speed into the service's
 * static fields. It then looks up an address and broadcasts everything, with the time and
 * provider, as a location change intent limited to the app's package. It returns without
 * broadcasting when the service has already stopped, when no location permission is held on
 * Android 6 or later, or when there is no last known fix. Other failures are printed.
 */
package com.ex.jo.jogpstracking.track.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.ex.jo.jogpstracking.track.TrackUtil;

class LocationBroadcastTask implements Runnable
{
  final JoGpsTrackerService service;
  
  LocationBroadcastTask(JoGpsTrackerService service) {
	  this.service = service;
  }
  
  @Override
  public void run()
  {
	  try {
	    // An interrupted sleep is only printed, and the task carries on at once.
	    Thread.sleep(500L);
	  }
	  catch (InterruptedException e)
	  {
		  e.printStackTrace();
	  }
    try
    {
      if (JoGpsTrackerService.isRunning == false) {
        Log.d("jo.JoGpsTrackerService", "thread - service end1");
        return;
      }

      // Runtime permissions exist only from Android 6, so the check is skipped on older versions.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ((service.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    		  && (service.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
    		  return;
    	  }
      
      Location location = JoGpsTrackerService.locationManager.getLastKnownLocation(JoGpsTrackerService.provider);
      if (location != null)
      {
        JoGpsTrackerService.latitude = location.getLatitude();
        JoGpsTrackerService.longitude = location.getLongitude();
        JoGpsTrackerService.speed = location.getSpeed();
        float accuracy = location.getAccuracy();
        double altitude = location.getAltitude();
        String currentTime = TrackUtil.currentTimeLabel(null);
        // A failed lookup leaves the service's previous address, which may be null, to go out in
        // the addrstr extra.
        try {
          this.service.address = TrackUtil.getAddressFromLocation(this.service,
				  JoGpsTrackerService.latitude, JoGpsTrackerService.longitude);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        Intent intent = new Intent("com.ex.jo.jogpstracking.track.service.location.change");
        // Limiting the intent to this package keeps the position from reaching other apps.
        intent.setPackage(this.service.getPackageName());
        intent.putExtra("time", currentTime);
        intent.putExtra("latitude", JoGpsTrackerService.latitude);
        intent.putExtra("longitude", JoGpsTrackerService.longitude);
        intent.putExtra("speed", JoGpsTrackerService.speed);
        intent.putExtra("accuracy", accuracy);
        intent.putExtra("altitude", altitude);
        intent.putExtra("addrstr", this.service.address);
        intent.putExtra("provider", JoGpsTrackerService.provider);
        Log.d("jo.JoGpsTrackerService", "sendBroadcast loc - "
				+ location.getProvider() + ", "
				+ location.getAccuracy() + ", "
				+ location.getSpeed());
        this.service.sendBroadcast(intent);
      }
    } catch (Exception e) {
        e.printStackTrace();
    }
  }
}
