/*
 * Handles geofence transition broadcasts from Google Play location services and turns them into
 * commands for TravelService. Entering a geofence sends the "stopfg" action and exiting sends
 * "startfg", but each is sent only while the "travelMode" preference reads "true". Errors and any
 * other transition type are only logged. buildTransitionDetails and transitionName exist to build
 * the log line.
 */
package com.dorlevik.app.your1.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorlevik.app.your1.foregroundservices.TravelService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver
{
  /**
   * The same "My_numbers" preferences file that the other activities and services here open.
   */
  static String prefsName = "My_numbers";
  /**
   * Assigned at the start of each onReceive and nowhere else, so it is null before the first
   * broadcast reaches this instance.
   */
  SharedPreferences prefs;
  public GeofenceBroadcastReceiver()
  {
  }

  // Create a detail string with the transition and name of the geofences that were triggered.
  // Used to log the transition details.
  private String buildTransitionDetails(
          Context context, int geoFenceTransition, List<Geofence> triggeredGeofences)
  {
    String transitionType = transitionName(geoFenceTransition);

    // Get the geofence IDs of triggered geofences.
    List triggeredGeofencesIdsList = new ArrayList();
    for (Geofence geofence : triggeredGeofences)
    {
      triggeredGeofencesIdsList.add(geofence.getRequestId());
    }

    String triggeredGeofencesIdsString = TextUtils.join(", ", triggeredGeofencesIdsList);

    // For an exit that triggered geofences with ids "home" and "gym", the result is "transition -
    // exit: home, gym". An empty list leaves just "transition - exit: ".
    return transitionType + ": " + triggeredGeofencesIdsString;
  }

  private String transitionName(int geoFenceTransition)
  {
    // onReceive calls this only for enter or exit, so the default label is not reached from there.
    switch (geoFenceTransition)
    {
      case Geofence.GEOFENCE_TRANSITION_ENTER:
        return "transition - enter";
      case Geofence.GEOFENCE_TRANSITION_EXIT:
        return "transition - exit";
      default:
        return "unknown transition";
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    // Handling errors
    if (geofencingEvent.hasError())
    {
      // On error, the status code is turned into its readable constant name and logged, and the
      // broadcast is otherwise ignored.
      String errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
      Log.i("GFBR__", "errorMessage " + errorMessage);
      return;
    }
    
    int geoFenceTransition = geofencingEvent.getGeofenceTransition();

    String geofenceTransitionDetails = "";
    if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
    {
      // Get the transition details as a String.
      geofenceTransitionDetails = buildTransitionDetails(
              context,
              geoFenceTransition,
              geofencingEvent.getTriggeringGeofences()
      );
    
      // Entering the geofence stops the travel service
      if(prefs.getString("travelMode", "true").equals("true"))
      {
        // An unset "travelMode" counts as "true". Any other stored value skips the service command
        // entirely, though the transition is still logged.
        Intent geoPrama = new Intent(context.getApplicationContext(), TravelService.class);
        geoPrama.setAction("stopfg");
        context.startService(geoPrama);
      }
        
      Log.i("GFBR__", "geofenceTransitionDetails " + geofenceTransitionDetails);
    }
    else if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
    {
      // Get the transition details as a String.
      geofenceTransitionDetails = buildTransitionDetails(
              context,
              geoFenceTransition,
              geofencingEvent.getTriggeringGeofences()
      );
    
      // Leaving the geofence starts the travel service
      if(prefs.getString("travelMode", "true").equals("true"))
      {
        Intent geoPrama = new Intent(context.getApplicationContext(), TravelService.class);
        geoPrama.setAction("startfg");
        context.startService(geoPrama);
      }
        
      Log.i("GFBR__", "geofenceTransitionDetails " + geofenceTransitionDetails);
    }
    else
    {
      Log.i("GFBR__", "ERROR " + geoFenceTransition);
    }
  }
}
