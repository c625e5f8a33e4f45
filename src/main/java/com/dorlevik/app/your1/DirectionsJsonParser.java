/*
 * Converts a directions JSON response into lists of string maps for drawing and timing routes.
 * parseRoutes walks routes, then legs, then steps, and decodes each step's encoded polyline string
 * into points with decodePolyline. Each leg becomes one list: a distance map, a duration-text map
 * and a duration-in-seconds map, then one lat/lng map per point. A parse error stops the walk, and
 * the lists built so far are returned.
 */
package com.dorlevik.app.your1;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses Google Directions API Web Service Response.
 */
public class DirectionsJsonParser {

    /**
     * Each value is a variable-length run of characters. Subtracting 63 from a character gives a
     * chunk whose low 5 bits are data, filled in least-significant first, and whose 0x20 bit says
     * another chunk follows. Latitude and longitude values alternate, and each is a delta added to
     * a running total, so every point depends on all earlier points in the string.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // A string that ends in the middle of a value makes charAt throw, and parseRoutes'
                // catch-all then ends the whole parse.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign: 4 gives 4>>1 = 2, while 3 is odd and gives ~(3>>1) =
            // ~1 = -2.
            int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
            lng += dlng;

            // Totals are kept in units of 1E-5 degrees, so a running latitude of 3812345 becomes
            // 38.12345.
            LatLng p = new LatLng((((double) lat / 1E5)),(((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }


    /**
     * Receives a JSONObject and returns, per leg, its distance, duration and the latitude and longitude of its points
     */
    public List<List<HashMap<String,String>>> parseRoutes(JSONObject jObject){
        // Returns one entry per leg, not per route. Entry 0 is {distance}, 1 is {duration}, 2 is
        // {durationinsec}, and the rest are {lat, lng} maps in travel order. All values are
        // strings, so callers must parse any numbers they need.
        List<List<HashMap<String,String>>> routes = new ArrayList<>() ;
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        HashMap<String, String> hmDistance;
        HashMap<String, String> hmDuration;

        try {
            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            for(int i=0;i<jRoutes.length();i++){
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                List path = new ArrayList<>();

                /** Traversing all legs */
                for(int j=0;j<jLegs.length();j++){
                    path = new ArrayList<>();
                    String distance = (String) ((JSONObject) ((JSONObject)jLegs.get(j)).get("distance")).get("text");
                    String duration = (String) ((JSONObject) ((JSONObject)jLegs.get(j)).get("duration")).get("text");
                    // The seconds value must be a JSON integer; any other type throws
                    // ClassCastException, which the generic catch below absorbs.
                    int durationInSec = (Integer) ((JSONObject) ((JSONObject)jLegs.get(j)).get("duration")).get("value");
                    Log.i("SYPS_ PARSER", "distance: " + distance);
                    Log.i("SYPS_ PARSER", "duration: " + duration);
                    Log.i("SYPS_ PARSER", "durationInSec: " + durationInSec);

                    hmDistance = new HashMap<>();
                    hmDistance.put("distance", distance);
                    path.add(hmDistance);

                    hmDuration = new HashMap<>();
                    hmDuration.put("duration", duration);
                    path.add(hmDuration);

                    hmDuration = new HashMap<>();
                    hmDuration.put("durationinsec", String.valueOf(durationInSec));
                    path.add(hmDuration);

                    /** Traversing all steps */
                    for(int k=0;k<(jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps")).length();k++){
                        List<LatLng> list = decodePolyline((String) ((JSONObject) ((JSONObject)jSteps.get(k)).get("polyline")).get("points"));

                        /** Traversing all points */
                        for(int l=0;l<list.size();l++){
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(list.get(l).latitude) );
                            hm.put("lng", Double.toString(list.get(l).longitude) );
                            path.add(hm);
                        }
                    }
                    // Added inside the leg loop, so a two-leg route yields two separate lists.
                    routes.add(path);
                }
            }

        } catch (JSONException e) {
            // Only the stack trace is printed; legs already added stay in the returned list.
            e.printStackTrace();
        }
        catch (Exception e){

        }
        return routes;
    }
}
