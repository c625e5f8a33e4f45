/*
 * Shows one tracked user's live position on a map while that user's alert is running. onCreate
 * applies the saved language, inflates the layout, binds views, asks the map fragment for its map
 * and connects a location client that checks device location settings. Once onMapReady runs with a
 * location permission, it reads refTrackUid and sessionId from the launch intent and attaches a
 * persistent database listener under that uid. Each snapshot either draws the user's marker,
 * labelled with a distance from this device's saved or current position, or shows noChatCard with
 * a status message. Tapping the marker downloads a directions route with UrlFetchTask, parses it
 * in RouteDrawTask and draws it as a red polyline, and onDestroy disconnects both clients and
 * removes the listener.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is itself the map-ready callback, the connection and failure callback for both Play
 * services clients, and the fused location listener, so every builder and request in this class
 * passes this.
 */
public class AlertTrackerMap extends FragmentActivity implements com.google.android.gms.maps.OnMapReadyCallback,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * The "My_numbers" preferences, assigned in onCreate and again in onMapReady; they supply this
     * device's saved "mylat" and "mylng", which are preferred over a live fix as the distance
     * origin.
     */
    SharedPreferences prefs;
    /**
     * Used in the marker title and the status text; it keeps this default until a snapshot carries
     * a readable "name" child.
     */
    String userName = "Safety App User";
    /**
     * Last fix from onLocationChanged, null until the first one arrives; it is the fallback
     * distance origin when no position is saved in prefs.
     */
    Location currentLocation;
    /**
     * Both Location objects are rebuilt on every computeDistance call, so they only hold the last
     * pair measured.
     */
    Location originLocation;
    Location destLocation;
    TextView nameView;

    /**
     * Boxed so null can mean "not known yet": the target pair stays null until the first matching
     * snapshot, and the origin pair is null when there is neither a saved position nor a fix.
     */
    Double targetLat, targetLng, originLat, originLng;
    /**
     * Empty when no distance could be computed; otherwise a one-decimal kilometre figure, to which
     * the snapshot handlers add a "Distance: " prefix before it becomes the marker snippet.
     */
    String distanceText;

    /**
     * Built in onConnected with a one-second interval and used for the updates requested on
     * apiClient.
     */
    LocationRequest locationRequest;
    /**
     * Built once in onMapReady by buildGoogleApiClient; it is the only client that location
     * updates are requested on or removed from.
     */
    com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * latitude and longitude copy the last fix and are only logged.
     */
    double latitude;
    double longitude;
    /**
     * Whole kilometres, truncated toward zero by the int cast in computeDistance.
     */
    int distanceKm;
    CircleImageView profileImage;
    /**
     * Built in onCreate for the location settings check; because it registers this for connection
     * callbacks, its connection also runs onConnected.
     */
    com.google.android.gms.common.api.GoogleApiClient locationClient;
    TextView statusText;
    CardView noChatCard;
    /**
     * Child key under the database root that is read and listened to; taken from the launch intent
     * in onMapReady and needed again in onDestroy to remove the listener.
     */
    String refTrackUid;
    /**
     * The marker is drawn only while AlertTrack/sessionID in the snapshot equals this value; any
     * other session is handled like a stopped alert.
     */
    String sessionId;
    /**
     * Points at the "EAPPUserDatabase" node once bindViews has run; onMapReady, trackAlertStatus
     * and onDestroy all build child references from it.
     */
    private com.google.firebase.database.DatabaseReference database;

    /**
     * Null until onMapReady, so every listener that uses it is registered only after that point.
     */
    private com.google.android.gms.maps.GoogleMap map;
    Button recenterButton;
    /**
     * The single tracked-user marker; each redraw removes the previous one first so only one stays
     * on the map.
     */
    com.google.android.gms.maps.model.Marker trackMarker;
    LatLng targetLatLng;
    /**
     * Last route drawn by RouteDrawTask; the next marker tap removes it before asking for a new
     * one.
     */
    com.google.android.gms.maps.model.Polyline routePolyline;
    /**
     * Handle to the persistent listener attached in onMapReady, kept so onDestroy can detach the
     * same instance.
     */
    ValueEventListener alertListener;



    /**
     * Both back views start Activity_OneView_BlackBg with a fade, as onBackPressed also does.
     */
    ImageView backImage;
    TextView backText;


    /**
     * Draws the marker icon into a 64dp square: the vmarkerec drawable fills the whole square,
     * then the back image is scaled to 32dp wide and clipped into a rounded 32dp square inset 5dp
     * from the top-left corner. Any Throwable is printed and whatever bitmap exists is returned,
     * so null comes back only when allocation itself fails, and the snapshot handlers skip drawing
     * the marker in that case.
     */
    private Bitmap createMarkerBitmap() {

        Bitmap bitmap = null;
        try {
            // Pixel size depends on screen density: at density 2.0 this is 128 px.
            int rectSize = dpToPx(64);

            bitmap = Bitmap.createBitmap(rectSize, rectSize, Bitmap.Config.ARGB_8888);
            // Cleared to transparent so areas the background drawable leaves undrawn stay
            // see-through on the map.
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bitmap);

            Drawable bkgrd_drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vmarkerec, null);
            // Bounds cover the whole bitmap so the background is stretched to the full 64dp
            // square.
            bkgrd_drawable.setBounds(0, 0, dpToPx(64), dpToPx(64));
            bkgrd_drawable.draw(canvas);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF rect = new RectF();

            // Saves the canvas state; the matching restore follows the image drawing.
            canvas.save();

            Bitmap someImage = BitmapFactory.decodeResource(getResources(), R.drawable.back);

            if (someImage != null) {

                // CLAMP repeats the image's edge pixels for any part of the rect the scaled image
                // does not cover.
                BitmapShader shader = new BitmapShader(someImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                Matrix matrix = new Matrix();

                // Scales the image so its width becomes 32dp: for a 200 px wide image at density
                // 2.0, dpToPx(32) is 64 and scale is 0.32.
                float scale = dpToPx(32) / (float) someImage.getWidth();
                matrix.postScale(scale, scale);
                // postTranslate runs after postScale, so the 5dp offset is applied in canvas
                // pixels and is not itself scaled; at density 2.0 the image starts at x = 10, y =
                // 10.
                matrix.postTranslate(dpToPx(5), dpToPx(5));

                paint.setShader(shader);

                // The local matrix maps shader space onto the canvas, so the scaled and shifted
                // image lines up with the rect drawn below.
                shader.setLocalMatrix(matrix);

                // A 32dp square from 5dp to 37dp, the same width as the scaled image; at density
                // 2.0 it spans 10 to 74 px.
                rect.set(dpToPx(5), dpToPx(5), dpToPx(37), dpToPx(37));

                // A 16dp corner radius on a 32dp square rounds it into a circle, giving a round
                // avatar inside the marker.
                canvas.drawRoundRect(rect, dpToPx(16), dpToPx(16), paint);
            }

            canvas.restore();

            try {
                // Detaches the bitmap from the canvas; any exception here is ignored because the
                // bitmap is already fully drawn.
                canvas.setBitmap(null);
            } catch (Exception e3) {
            }


        } catch (Throwable t) {
            // Catches Throwable rather than Exception, so an OutOfMemoryError from createBitmap or
            // decodeResource is also swallowed here.
            t.printStackTrace();
        }

        return bitmap;

    }




    /**
     * Multiplies by screen density and rounds up, so a fractional result never shrinks: at density
     * 2.75, 5dp gives 13.75 and returns 14. Zero short-circuits to 0.
     */
    public int dpToPx(float f) {

        if (f == 0) {
            return 0;
        } else {
            return (int) Math.ceil((double) (getResources().getDisplayMetrics().density * f));
        }

    }

    /**
     * Reads "My_Lang" (default "en") and hands it to setLanguage, which also writes it back;
     * onCreate runs this before setContentView so the layout inflates with the chosen locale.
     */
    public void loadSavedLanguage() {

        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String languageToLoad = prefs.getString("My_Lang", "en");
        setLanguage(languageToLoad);
    }


    /**
     * Builds a Directions JSON request URL from the directions_api_base string resource;
     * coordinates use Java's default double formatting, so origin 32.1, 34.8 gives
     * "origin=32.1,34.8".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        Log.i("DAPI_00", str_origin);

        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        Log.i("DAPI_01", str_dest);

        // Routes are asked to avoid tolls, highways and ferries; the pipe-separated avoid list is
        // passed through unencoded.
        String parameters = str_origin + "&" + str_dest + "&optimizeWaypoints=true" + "&avoid=tolls|highways|ferries";

        String url = getString(R.string.directions_api_base) + "json?" + parameters + "&key=YOUR_API_KEY";

        Log.i("DAPI_0", url);

        return url;
    }


    /**
     * Reads the whole response body into one string; readLine drops line breaks, which JSON
     * parsing does not need. Errors while opening or reading are logged and leave the empty
     * string, so the IOException in the signature can only come from closing the stream in
     * finally.
     */
    private String downloadUrl(String strUrl) throws IOException {

        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.i("Error ", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }



    /**
     * No handling, so a failed connection simply leaves this screen without location updates.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }


    /**
     * The first pair is the origin and the second the target; distanceTo gives the straight-line
     * distance in metres, not a road distance. A null argument throws on unboxing, which the catch
     * turns into an empty distanceText.
     */
    public void computeDistance(Double dlat, Double dlng, Double slat, Double slng) {

        try {
            // Cleared first so any failure below leaves distanceText empty and the caller adds no
            // prefix.
            distanceText = "";

            originLocation = new Location("");
            originLocation.setLatitude(dlat);
            originLocation.setLongitude(dlng);

            destLocation = new Location("");
            destLocation.setLatitude(slat);
            destLocation.setLongitude(slng);

            // 12,345 m gives 12.345 km, truncated to 12.
            distanceKm = (int) (originLocation.distanceTo(destLocation) / 1000);

            Log.i("placeDistanceNumeric", String.valueOf(distanceKm));

            // "#.#" keeps at most one decimal with HALF_EVEN rounding: 12.345 km becomes "12.3"
            // before the kms string is appended; the decimal separator follows the default locale
            // set by setLanguage.
            DecimalFormat df = new DecimalFormat("#.#");
            distanceText = df.format((originLocation.distanceTo(destLocation) / 1000)) + getResources().getString(R.string.kms);

        } catch (Exception ee) {
            distanceText = "";
        }

    }


    /**
     * Runs for both apiClient and locationClient, since both registered this; updates are
     * requested only on apiClient, and onLocationChanged removes them after the first fix, so each
     * connection yields about one location.
     */
    @Override
    public void onConnected(Bundle bundle) {

        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Only fine location is checked here, while onMapReady accepts coarse as well; with coarse
        // only, no updates are requested and currentLocation stays null.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            try {
                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } catch (Exception ee) {
            }

        }

    }


    /**
     * One-shot read of the same node the persistent listener in onMapReady watches, with the same
     * branches; the recenter button and map taps call it right after map.clear() to redraw. It
     * relies on database, refTrackUid, prefs and map being set, which holds because those callers
     * are registered only after onMapReady has set them.
     */
    public void trackAlertStatus() {

        com.google.firebase.database.DatabaseReference drf = database.child(refTrackUid);

        drf.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                try {

                    // A missing node or one without AlertTrack changes nothing on screen.
                    if (dataSnapshot.exists()) {

                        if (dataSnapshot.hasChild("AlertTrack")) {

                            try {
                                // The name is read in its own try so a missing or null value keeps
                                // the previous userName instead of aborting the update.
                                if (dataSnapshot.hasChild("name")) {
                                    userName = dataSnapshot.child("name").getValue().toString();
                                }
                            } catch (Exception ecr) {
                            }


                            // Both children are required; without either, the else branch shows
                            // noChatCard.
                            if (dataSnapshot.child("AlertTrack").hasChild("sessionID") && dataSnapshot.child("AlertTrack").hasChild("alertStatus")) {

                                String dataSessionID = dataSnapshot.child("AlertTrack").child("sessionID").getValue().toString();
                                String dataAlertStatus = dataSnapshot.child("AlertTrack").child("alertStatus").getValue().toString();

                                try {
                                    // A missing "image" child makes getValue() null and toString()
                                    // throws, so the catch shows the fakeuser drawable instead;
                                    // otherwise Glide loads the URL asynchronously with that
                                    // drawable as placeholder.
                                    String img_url = dataSnapshot.child("image").getValue().toString();

                                    com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(AlertTrackerMap.this)
                                            .load(img_url)
                                            .placeholder(R.drawable.fakeuser);

                                    request.into(profileImage);

                                } catch (Exception u) {
                                    profileImage.setImageResource(R.drawable.fakeuser);
                                }


                                // Exact, case-sensitive match on "Off"; any other status value
                                // counts as running.
                                if (dataAlertStatus.equals("Off")) {

                                    map.clear();
                                    noChatCard.setVisibility(View.VISIBLE);
                                    statusText.setText(userName + getResources().getString(R.string.hasturnedoffeme));

                                } else {

                                    // Only the session this screen was opened for is drawn; a
                                    // snapshot from a different session falls through to the
                                    // stopped-alert display.
                                    if (dataSessionID.equals(sessionId)) {

                                        noChatCard.setVisibility(View.INVISIBLE);
                                        nameView.setText(getResources().getString(R.string.tracking_name) + userName);

                                        // A missing or non-numeric "mylat" or "mylng" throws here;
                                        // the outer catch then ends the update, leaving the
                                        // previous marker and card as they were.
                                        targetLat = Double.parseDouble(dataSnapshot.child("mylat").getValue().toString());
                                        targetLng = Double.parseDouble(dataSnapshot.child("mylng").getValue().toString());

                                        Log.i("TrackMe_lat", String.valueOf(targetLat));
                                        Log.i("TrackMe_lng", String.valueOf(targetLng));

                                        // This device's own saved position, preferred over the
                                        // live fix as the distance origin.
                                        String lato = prefs.getString("mylat", "");
                                        String lngo = prefs.getString("mylng", "");

                                        // With no saved "mylat", the origin falls back to
                                        // currentLocation. If no fix has arrived yet, the origin is
                                        // null and the marker is shown without a distance.
                                        originLat = lato.equals("") ? (currentLocation == null ? null : Double.valueOf(currentLocation.getLatitude())) : Double.valueOf(Double.parseDouble(lato));
                                        originLng = lato.equals("") ? (currentLocation == null ? null : Double.valueOf(currentLocation.getLongitude())) : Double.valueOf(Double.parseDouble(lngo));

                                        // Origin pair first and target second; with a null origin
                                        // computeDistance leaves distanceText empty and the marker
                                        // is shown without a snippet.
                                        computeDistance(originLat, originLng, targetLat, targetLng);

                                        // The prefix is added only to a real figure, so "12.3"
                                        // plus the kms string becomes "Distance: 12.3" plus that
                                        // string.
                                        if (!distanceText.equals("")) {
                                            distanceText = "Distance: " + distanceText;
                                        }

                                        targetLatLng = new LatLng(targetLat, targetLng);

                                        // A fresh icon is drawn for every snapshot rather than
                                        // reused.
                                        Bitmap marker_bim = createMarkerBitmap();

                                        if (marker_bim != null) {

                                            Log.i("TrackMe_lng", "HERE");
                                            targetLatLng = new LatLng(targetLat, targetLng);
                                            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
                                            markerOptions.position(targetLatLng);
                                            markerOptions.title(userName);
                                            markerOptions.snippet(distanceText);
                                            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(marker_bim));
                                            // Removing the old marker keeps exactly one
                                            // tracked-user marker after each update.
                                            if (trackMarker != null) {
                                                trackMarker.remove();
                                            }
                                            trackMarker = map.addMarker(markerOptions);
                                            // Centres on the tracked user at zoom 13 on every
                                            // update, overriding any manual panning.
                                            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(targetLat, targetLng), 13));

                                            // getInfoWindow returns null so the default window
                                            // frame is kept and only its contents are replaced: a
                                            // bold centred red title and a dark grey snippet, each
                                            // as wide as the _200sdp dimension.
                                            map.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {


                                                @Override
                                                public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                                                    return null;
                                                }

                                                @Override
                                                public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {

                                                    LinearLayout info = new LinearLayout(AlertTrackerMap.this);
                                                    info.setOrientation(LinearLayout.VERTICAL);
                                                    TextView title = new TextView(AlertTrackerMap.this);


                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._200sdp), LinearLayout.LayoutParams.WRAP_CONTENT);

                                                    title.setLayoutParams(params);
                                                    title.setTextColor(Color.parseColor("#ff0000"));
                                                    title.setGravity(Gravity.CENTER);
                                                    title.setTypeface(null, Typeface.BOLD);
                                                    title.setText(marker.getTitle());

                                                    TextView snippet = new TextView(AlertTrackerMap.this);
                                                    snippet.setLayoutParams(params);
                                                    snippet.setTextColor(Color.DKGRAY);
                                                    snippet.setText(marker.getSnippet());

                                                    info.addView(title);
                                                    info.addView(snippet);
                                                    return info;
                                                }
                                            });


                                            // Returning false leaves the map's default marker
                                            // behaviour in place, so the info window still opens
                                            // alongside the route request.
                                            map.setOnMarkerClickListener(
                                                    new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {

                                                        @Override
                                                        public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {


                                                            if (routePolyline != null) {
                                                                routePolyline.remove();
                                                            }


                                                            // The route request runs from the tapped marker's
                                                            // position to the location returned by map.getMyLocation(). The
                                                            // line arrives later through UrlFetchTask and
                                                            // RouteDrawTask.
                                                            LatLng origin = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                                                            // getMyLocation works because
                                                            // setMyLocationEnabled(true) was called in
                                                            // onMapReady; it is null before the map has a fix,
                                                            // and then no route is requested.
                                                            Location currLoc = map.getMyLocation();
                                                            if (currLoc == null) {
                                                                return false;
                                                            }

                                                            LatLng desintation = new LatLng(currLoc.getLatitude(), currLoc.getLongitude());

                                                            String url = getDirectionsUrl(origin, desintation);
                                                            Log.i("DAPI_03", url);

                                                            // An AsyncTask instance runs only once, so each tap
                                                            // builds a new one; UrlFetchTask hands its result on
                                                            // to RouteDrawTask.
                                                            UrlFetchTask DownloadTask = new UrlFetchTask();
                                                            DownloadTask.execute(url);

                                                            return false;
                                                        }
                                                    }

                                            );


                                        }


                                    } else {
                                        // Reached when the alert is on but for a different
                                        // session, and shown the same way as a stopped alert.
                                        map.clear();
                                        noChatCard.setVisibility(View.VISIBLE);
                                        statusText.setText(userName + getResources().getString(R.string.hasturnedoffeme));
                                    }

                                }

                            } else {
                                // AlertTrack exists but lacks sessionID or alertStatus, so the
                                // alert is treated as stopped.
                                statusText.setText(userName + getResources().getString(R.string.hasturnedoffeme));
                                map.clear();
                                noChatCard.setVisibility(View.VISIBLE);
                            }


                        }
                    }
                } catch (Exception f) {

                }

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });


    }


    /**
     * Sets the JVM default locale and the base context's resource configuration, then persists the
     * code under "My_Lang" with apply(), which writes asynchronously.
     */
    public void setLanguage(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("My_Lang", lang);
        editor.apply();


    }

    /**
     * Runs only on API 21 and above, where the window can colour the status and navigation bars;
     * any exception leaves the default colours.
     */
    public void setStatusBarColors() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#efb300"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            } catch (Exception d) {
            }

        }

    }


    /**
     * A 10 ms tap-feedback pulse: API 26 and above use a one-shot VibrationEffect at default
     * amplitude, older versions the millisecond overload; a missing service or any exception skips
     * it.
     */
    public void vibrate() {

        try {

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (v != null) {
                    v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }

            } else {
                if (v != null) {
                    v.vibrate(10);
                }
            }

        } catch (Exception e) {
        }

    }


    /**
     * Applies the map style and starts apiClient, then stops unless fine or coarse location is
     * granted; only past that check are the intent extras read and the click and database
     * listeners attached, so without permission the map stays empty.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

        this.map = googleMap;

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.style_json));

            // setMapStyle returns false when the style JSON cannot be parsed; the map then keeps
            // its default look.
            if (!success) {
                Log.i("MapError_", "Style parsing failed.");
            }

        } catch (Resources.NotFoundException e) {
            Log.i("MapError_", "Can't find style. Error: ", e);
        }


        // apiClient is built once, here. onConnected(Bundle) later requests location updates on it.
        if (apiClient == null) {
            buildGoogleApiClient();
        }

        // Either permission is enough to continue, matching what setMyLocationEnabled accepts.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)

                != PackageManager.PERMISSION_GRANTED) {

            return;

        } else {

            this.map.setMyLocationEnabled(true);
            // The built-in my-location button is hidden; recenterButton moves the camera to the
            // tracked user instead.
            this.map.getUiSettings().setMyLocationButtonEnabled(false);

            // Both extras must be present: a null extras bundle or a missing key throws here,
            // outside any try.
            refTrackUid = getIntent().getExtras().get("refTrackUid").toString();
            sessionId = getIntent().getExtras().get("sessionId").toString();

            // Same preferences file onCreate already opened, so this reassignment leaves prefs
            // unchanged.
            prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);



            // A missing connection only triggers a warning snackbar; the listeners below are still
            // attached.
            boolean isNet = isNetworkAvailable();
            if (!isNet) {
                Snackbar sn = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                // The action opens the system wireless settings screen so the user can turn
                // networking on.
                sn.setAction("TURN ON", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
                sn.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                sn.show();
            }


            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    startActivity(new Intent(AlertTrackerMap.this, Activity_OneView_BlackBg.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    startActivity(new Intent(AlertTrackerMap.this, Activity_OneView_BlackBg.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });



            // Moves the camera to the last known target if there is one, then clears the map,
            // removing marker and route, and re-reads the node once so the marker is drawn again.
            recenterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();

                    if (targetLat != null && targetLng != null) {
                        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(targetLat, targetLng), 13));
                    }

                    map.clear();
                    trackAlertStatus();
                }
            });


            // Tapping anywhere on the map also clears it and reloads the tracked position once.
            map.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {

                    map.clear();
                    trackAlertStatus();

                }
            });


            // Any exception while attaching the listener is swallowed, leaving alertListener null
            // so onDestroy skips removing it.
            try {

                com.google.firebase.database.DatabaseReference drf = database.child(refTrackUid);

                // Same handling as trackAlertStatus, but this listener fires on every change under
                // the node until onDestroy removes it.
                alertListener = drf.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                        try {

                            if (dataSnapshot.exists()) {

                                if (dataSnapshot.hasChild("AlertTrack")) {

                                    try {
                                        if (dataSnapshot.hasChild("name")) {
                                            userName = dataSnapshot.child("name").getValue().toString();
                                        }
                                    } catch (Exception ecr) {
                                    }

                                    // Without sessionID or alertStatus the alert is shown as
                                    // stopped, as in the else branch further down.
                                    if (dataSnapshot.child("AlertTrack").hasChild("sessionID") && dataSnapshot.child("AlertTrack").hasChild("alertStatus")) {

                                        String dataSessionID = dataSnapshot.child("AlertTrack").child("sessionID").getValue().toString();
                                        String dataAlertStatus = dataSnapshot.child("AlertTrack").child("alertStatus").getValue().toString();



                                        try {
                                            // A missing "image" child throws on toString() and the
                                            // catch falls back to the fakeuser drawable.
                                            String img_url = dataSnapshot.child("image").getValue().toString();

                                            com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(AlertTrackerMap.this)
                                                    .load(img_url)
                                                    .placeholder(R.drawable.fakeuser);

                                            request.into(profileImage);

                                        } catch (Exception u) {
                                            profileImage.setImageResource(R.drawable.fakeuser);
                                        }

                                        if (dataAlertStatus.equals("Off")) {

                                            map.clear();
                                            noChatCard.setVisibility(View.VISIBLE);
                                            statusText.setText(userName + getResources().getString(R.string.hasturnedoffeme));

                                        } else {

                                            // Only the session passed in the launch intent is
                                            // drawn; any other session is shown as stopped.
                                            if (dataSessionID.equals(sessionId)) {

                                                noChatCard.setVisibility(View.INVISIBLE);
                                                nameView.setText(getResources().getString(R.string.tracking_name) + userName);

                                                // A missing or unparsable coordinate throws and the
                                                // outer catch drops this update, keeping the
                                                // previous marker.
                                                targetLat = Double.parseDouble(dataSnapshot.child("mylat").getValue().toString());
                                                targetLng = Double.parseDouble(dataSnapshot.child("mylng").getValue().toString());

                                                Log.i("TrackMe_lat", String.valueOf(targetLat));
                                                Log.i("TrackMe_lng", String.valueOf(targetLng));

                                                String lato = prefs.getString("mylat", "");
                                                String lngo = prefs.getString("mylng", "");

                                                // Same origin fallback as in trackAlertStatus: saved
                                                // prefs first, then currentLocation, otherwise null.
                                                originLat = lato.equals("") ? (currentLocation == null ? null : Double.valueOf(currentLocation.getLatitude())) : Double.valueOf(Double.parseDouble(lato));
                                                originLng = lato.equals("") ? (currentLocation == null ? null : Double.valueOf(currentLocation.getLongitude())) : Double.valueOf(Double.parseDouble(lngo));

                                                computeDistance(originLat, originLng, targetLat, targetLng);

                                                if (!distanceText.equals("")) {
                                                    distanceText = "Distance: " + distanceText;
                                                }

                                                targetLatLng = new LatLng(targetLat, targetLng);


                                                Bitmap marker_bim = createMarkerBitmap();


                                                if (marker_bim != null) {
                                                    Log.i("TrackMe_lng", "HERE");
                                                    targetLatLng = new LatLng(targetLat, targetLng);
                                                    com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
                                                    markerOptions.position(targetLatLng);
                                                    markerOptions.title(userName);
                                                    markerOptions.snippet(distanceText);
                                                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(marker_bim));
                                                    // Removing the previous marker keeps a single marker
                                                    // as updates stream in.
                                                    if (trackMarker != null) {
                                                        trackMarker.remove();
                                                    }
                                                    trackMarker = map.addMarker(markerOptions);
                                                    map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(targetLat, targetLng), 13));

                                                    map.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {


                                                        @Override
                                                        public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                                                            return null;
                                                        }

                                                        @Override
                                                        public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {

                                                            LinearLayout info = new LinearLayout(AlertTrackerMap.this);
                                                            info.setOrientation(LinearLayout.VERTICAL);
                                                            TextView title = new TextView(AlertTrackerMap.this);


                                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._200sdp), LinearLayout.LayoutParams.WRAP_CONTENT);

                                                            title.setLayoutParams(params);
                                                            title.setTextColor(Color.parseColor("#ff0000"));
                                                            title.setGravity(Gravity.CENTER);
                                                            title.setTypeface(null, Typeface.BOLD);
                                                            title.setText(marker.getTitle());

                                                            TextView snippet = new TextView(AlertTrackerMap.this);
                                                            snippet.setLayoutParams(params);
                                                            snippet.setTextColor(Color.DKGRAY);
                                                            snippet.setText(marker.getSnippet());

                                                            info.addView(title);
                                                            info.addView(snippet);
                                                            return info;
                                                        }
                                                    });


                                                    // Returns false so the default info window still
                                                    // opens; the route runs from the marker to the map's
                                                    // own location fix.
                                                    map.setOnMarkerClickListener(
                                                            new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {

                                                                @Override
                                                                public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {


                                                                    if (routePolyline != null) {
                                                                        routePolyline.remove();
                                                                    }


                                                                    LatLng origin = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                                                                    Location currLoc = map.getMyLocation();
                                                                    if (currLoc == null) {
                                                                        return false;
                                                                    }

                                                                    LatLng desintation = new LatLng(currLoc.getLatitude(), currLoc.getLongitude());

                                                                    String url = getDirectionsUrl(origin, desintation);
                                                                    Log.i("DAPI_03", url);

                                                                    // A new task per tap, since an AsyncTask instance
                                                                    // can only execute once.
                                                                    UrlFetchTask DownloadTask = new UrlFetchTask();
                                                                    DownloadTask.execute(url);

                                                                    return false;
                                                                }
                                                            }

                                                    );


                                                }


                                            } else {
                                                map.clear();
                                                noChatCard.setVisibility(View.VISIBLE);
                                                statusText.setText(userName + getResources().getString(R.string.hasturnedoffeme));
                                            }

                                        }

                                    } else {
                                        map.clear();
                                        noChatCard.setVisibility(View.VISIBLE);
                                        statusText.setText(userName + getResources().getString(R.string.hasturnedoffeme));

                                    }


                                }
                            }
                        } catch (Exception f) {

                        }

                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                    }
                });

            } catch (Exception vf) {


            }


        }

    }


    /**
     * Turns the downloaded directions JSON into lists of point maps via DirectionsJsonParser on a
     * background thread, then builds the red polyline on the UI thread. In each path the first
     * entry holds "distance" and the second "duration", which are only logged, and the remaining
     * entries hold "lat" and "lng".
     */
    private class RouteDrawTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {


        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);

                DirectionsJsonParser parser = new DirectionsJsonParser();

                // Any parse error, including the empty string UrlFetchTask passes on after a
                // failed download, is printed and leaves routes null.
                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {

            ArrayList<LatLng> points = null;
            com.google.android.gms.maps.model.PolylineOptions polyLineOptions = null;


            // Null or empty routes end here with a "No Points" toast and nothing is drawn.
            if (routes == null || routes.size() < 1) {
                Toast.makeText(getBaseContext(), "No Points", Toast.LENGTH_LONG).show();
                return;
            }

            for (int i = 0; i < routes.size(); i++) {

                points = new ArrayList<LatLng>();
                polyLineOptions = new com.google.android.gms.maps.model.PolylineOptions();

                List<HashMap<String, String>> path = routes.get(i);

                for (int j = 0; j < path.size(); j++) {

                    HashMap<String, String> point = path.get(j);

                    // Index 0 carries the route distance and index 1 the duration; both are
                    // skipped as points, so a path with two or fewer entries adds none.
                    if (j == 0) {
                        String distance = point.get("distance");
                        Log.i("MARKER_TIME", "Distance:" + distance);
                        continue;
                    } else if (j == 1) {
                        String duration = point.get("duration");
                        Log.i("MARKER_TIME", "Duration:" + duration);
                        continue;
                    }

                    try {

                        Log.i("MARKER_L ", "point.get(lat)" + point.get("lat"));
                        Log.i("MARKER_L ", "point.get(lng)" + point.get("lng"));

                        // An entry whose "lat" or "lng" is missing or not numeric throws and is
                        // skipped by the empty catch, so one bad point does not drop the whole
                        // route.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));

                        LatLng position = new LatLng(lat, lng);

                        points.add(position);

                    } catch (Exception yy) {
                    }
                }


                polyLineOptions.addAll(points);
                // Width is in screen pixels: a 20 px red line regardless of density.
                polyLineOptions.width(20);
                polyLineOptions.color(Color.RED);

            }

            // Kept in routePolyline so the next marker tap can remove this line before fetching a
            // new one.
            routePolyline = map.addPolyline(polyLineOptions);

        }
    }


    /**
     * Downloads the directions response off the UI thread; onPostExecute then chains
     * RouteDrawTask, so parsing starts only after the download has finished.
     */
    private class UrlFetchTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... url) {

            // Starts as the empty string, so a failed download still hands a non-null value to
            // onPostExecute and the logging there.
            String data = "";

            try {

                data = downloadUrl(url[0]);

            } catch (Exception e) {

                Log.d("Background Task", e.toString());
                Log.i("DAPI_04", "ERROR");
            }

            Log.i("DAPI_04", data);

            return data;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("DAPI_05", result);

            // Started from onPostExecute, which runs on the UI thread, as AsyncTask.execute
            // requires.
            RouteDrawTask parserTask = new RouteDrawTask();
            parserTask.execute(result);
        }
    }


    /**
     * Stores the fix for the distance fallback, then removes updates from apiClient, so the
     * one-second request set up in onConnected delivers a single location per connection.
     */
    @Override
    public void onLocationChanged(Location location) {

        currentLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f", latitude, longitude));


        // apiClient can be null when this listener was registered before onMapReady built it; the
        // check and the empty catch keep removal from throwing.
        if (apiClient != null) {

            try {
                com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            } catch (Exception yy) {
            }

            Log.d("onLocationChanged", "Removing Location Updates");
        }

    }


    /**
     * super finishes this activity first; the menu activity is then started with a fade, the same
     * way the back views do it.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        startActivity(new Intent(AlertTrackerMap.this, Activity_OneView_BlackBg.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Order matters: the language is applied before setContentView so views inflate with the saved
     * locale, and bindViews sets the view fields and the database reference that onMapReady later
     * uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSavedLanguage();
        setStatusBarColors();

        setContentView(R.layout.activity_track_me_map);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.trackmemap)).getMapAsync(this);
        bindViews();


        // This client exists to check location settings; the location updates themselves come
        // through apiClient.
        if (locationClient == null) {

            com.google.android.gms.common.api.GoogleApiClient.Builder buil = new com.google.android.gms.common.api.GoogleApiClient.Builder(this);
            buil.addApi(com.google.android.gms.location.LocationServices.API);

            buil.addConnectionCallbacks(this);
            buil.addOnConnectionFailedListener(this);

            locationClient = buil.build();
            locationClient.connect();

            // A local request shadowing the field, used only to describe the wanted accuracy and
            // intervals (30 s, fastest 5 s) to the settings check.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);

            com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            // setAlwaysShow asks for the resolution dialog to be shown whenever settings need
            // changing.
            builder.setAlwaysShow(true);

            com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(locationClient, builder.build()).setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {

                @Override
                public void onResult(com.google.android.gms.location.LocationSettingsResult settingsResult) {

                    Status status = settingsResult.getStatus();

                    // The returned states are not used.
                    settingsResult.getLocationSettingsStates();

                    // 6: location settings can be fixed by asking the user
                    if (status.getStatusCode() == 6) {

                        try {
                            // Shows the system dialog that lets the user turn location on; its
                            // result comes back to this activity under request code 1000.
                            status.startResolutionForResult(AlertTrackerMap.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                        }

                    }


                }
            });


        }

        // Opens the "My_numbers" preferences that supply the saved origin coordinates.
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);


    }


    /**
     * Tries to reconnect apiClient after a suspension; a null client or any exception is ignored.
     */
    @Override
    public void onConnectionSuspended(int i) {
        try {
            apiClient.connect(i);
        } catch (Exception yy) {
        }
    }


    /**
     * Disconnects both clients and detaches the persistent listener from the same child it was
     * added to; refTrackUid is set whenever alertListener is non-null, since both are assigned in
     * onMapReady.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.disconnect();
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        if (alertListener != null) {
            database.child(refTrackUid).removeEventListener(alertListener);
        }
        super.onDestroy();
    }


    /**
     * Binds the views the listeners use and sets the database root; must run before onMapReady
     * uses any of them.
     */
    public void bindViews() {


        backImage = (ImageView) findViewById(R.id.imgview_back);
        backText = (TextView) findViewById(R.id.txtview_back);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        nameView = (TextView) findViewById(R.id.nameTextView);
        noChatCard = (CardView) findViewById(R.id.noChatLay);
        statusText = (TextView) findViewById(R.id.statusTxt);
        // Every read, listener and removal in this class targets a child of this node keyed by
        // refTrackUid.
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

        recenterButton = (Button) findViewById(R.id.recenterBtn);


    }


    /**
     * Builds apiClient with the fused location API and connects immediately; on success
     * onConnected requests updates on it.
     */
    protected synchronized void buildGoogleApiClient() {

        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(com.google.android.gms.location.LocationServices.API);
        apiClient = builder.build();
        apiClient.connect();
        Log.d("AlexSample", "Connected");

    }


    /**
     * True if mobile (type 0) or Wi-Fi (type 1) is connected. A null NetworkInfo, for a type the
     * device lacks, counts as not connected; any exception gives false.
     */
    public boolean isNetworkAvailable() {

        boolean isConnected = false;

        try {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo = cm.getNetworkInfo(0), wifiInfo = cm.getNetworkInfo(1);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                isConnected = true;

            } else {
                isConnected = false;

            }

        } catch (Exception e) {
        }

        return isConnected;
    }

}
