/*
 * Shows on a Google map where another user is, from that user's Firebase node, for one session
 * passed in the launching intent. onCreate applies the saved language and window colours, inflates
 * the layout, requests the map and binds views. onMapReady attaches a value listener to the
 * tracked user's node, once the map, location permission and intent extras are in place. Each
 * snapshot either shows the "turned off" card and removes this user from the node's TrackerCount,
 * or redraws the tracked user's marker with a distance and registers this user there. Tapping the
 * marker downloads a route through two chained AsyncTasks and draws it. Pause, stop and back
 * remove the registration again.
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
 * The activity registers itself as the map-ready, Play services connection and fused location
 * callback, so both location clients and the location request report back to this one instance.
 */
public class TrackMeMap extends FragmentActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Null until onMapReady; the listeners and buttons that use it are only wired up inside
     * onMapReady.
     */
    private GoogleMap map;
    ImageView backImage;
    TextView backText;

    /**
     * Snippet text for the marker, rebuilt by computeDistance on each accepted snapshot and then
     * given a "Distance: " prefix; it stays empty when no distance could be computed.
     */
    String distanceText;
    /**
     * Whole kilometres, truncated toward zero from the metre distance; only logged.
     */
    int distanceKm;
    /**
     * Second client, built in buildApiClient from onMapReady; location updates are requested on it
     * in onConnected and removed from it in onLocationChanged.
     */
    GoogleApiClient apiClient;

    /**
     * Coordinates of the most recent fix; lastLocation holds the same fix as a Location.
     */
    double longitude, latitude;

    /**
     * Built anew in each onConnected call with a 1 s interval.
     */
    LocationRequest locationRequest;
    /**
     * Built in onCreate for the location-settings check; disconnected in onDestroy.
     */
    GoogleApiClient googleApiClient;
    /**
     * Fallback origin for the distance when the "mylat" pref is empty; null until the first fix
     * arrives.
     */
    Location lastLocation;

    TextView nameText;
    CircleImageView profileImage;

    /**
     * Boxed so that null can mean "not known yet"; the recenter button checks trackedLat and
     * trackedLng for null, and a null origin makes computeDistance produce an empty distance.
     */
    Double trackedLat, trackedLng, originLat, originLng;
    LatLng trackedLatLng;
    SharedPreferences prefs;
    /**
     * Key of this user's entry under the tracked node's TrackMe/TrackerCount, read from the
     * "currentUserID" pref with "" as the default.
     */
    String currentUserId;
    /**
     * Shown in the title and status text until a snapshot supplies a "name" child.
     */
    String userName = "Safety App User";
    /**
     * Snapshots are drawn only while their TrackMe/sessionID equals this intent extra; any other
     * session is shown as turned off.
     */
    String sessionId;
    /**
     * Child key of the tracked user under the database root; set from the "refTrackUid" extra in
     * onMapReady.
     */
    String trackerUid;
    /**
     * Root "EAPPUserDatabase" reference, set in initViews and used for the tracked user's node.
     */
    private DatabaseReference database;

    /**
     * Card made visible with the status text whenever tracking is off or the session does not
     * match; hidden while tracking.
     */
    CardView noChatLayout;
    TextView statusText;

    /**
     * The single tracked-user marker; removed before each new one is added so repeated snapshots
     * do not stack markers.
     */
    Marker trackerMarker;
    /**
     * The value listener currently attached to the tracked node; listenForTracker replaces it and
     * onDestroy detaches it.
     */
    ValueEventListener trackerListener;

    Button recenterButton;

    /**
     * True when either of network types 0 or 1 is connected. A null network info, for a type the
     * device lacks, counts as not connected; any exception counts as no network.
     */
    public boolean isNetworkAvailable() {
        try {
            boolean isAvailable = false;
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0), wifiInfo = connectivityManager.getNetworkInfo(1);
            if ((mobileInfo != null && mobileInfo.getState() ==
                    NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() ==
                            NetworkInfo.State.CONNECTED)) {
                isAvailable = true;
            }
            return isAvailable;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scratch locations overwritten by each computeDistance call.
     */
    Location originLocation;
    Location destinationLocation;



    /**
     * Builds a 64 dp square marker image: the vmarkerec drawable fills it, and the decoded "back"
     * image is drawn into a rounded square from 5 dp to 37 dp with a 16 dp corner radius. With
     * density 2 the bitmap is 128 px, and the inner square spans 10..74 px, 64 px wide. Returns
     * null only if the bitmap itself cannot be created; a failure after that, such as a missing
     * drawable, returns the bitmap as far as it was drawn.
     */
    private Bitmap createMarkerBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(dpToPx(64), dpToPx(64), Bitmap.Config.ARGB_8888);
            // Clearing to transparent keeps every pixel the marker drawable does not cover
            // see-through on the map.
            bitmap.eraseColor(Color.TRANSPARENT);


            Canvas canvas = new Canvas(bitmap);
            Drawable markerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vmarkerec, null);
            markerDrawable.setBounds(0, 0, dpToPx(64), dpToPx(64));
            markerDrawable.draw(canvas);

            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            RectF rect = new RectF();
            canvas.save();

            Bitmap roundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
            // Without a decodable image the marker is just the base drawable.
            if (roundBitmap != null) {
                // CLAMP repeats the image's edge pixels outside its bounds. The scale below fits
                // the width only, so an image 200 by 100 px at density 2 is scaled by 64/200 =
                // 0.32 to 64 by 32 px, and the lower half of the 64 px square is filled with its
                // last row.
                BitmapShader shader = new BitmapShader(roundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                float scale = (float) dpToPx(32) / (float) roundBitmap.getWidth();
                matrix.postScale(scale, scale);
                // Moves the scaled image so its top-left corner sits on the rounded square's
                // top-left corner at 5 dp.
                matrix.postTranslate(dpToPx(5), dpToPx(5));
                borderPaint.setShader(shader);
                shader.setLocalMatrix(matrix);
                rect.set(dpToPx(5), dpToPx(5), dpToPx(37), dpToPx(37));
                canvas.drawRoundRect(rect, dpToPx(16), dpToPx(16), borderPaint);
            }
            canvas.restore();


            try {
                // Detaches the canvas from the bitmap before the bitmap is returned; an exception
                // here is ignored.
                canvas.setBitmap(null);
            } catch (Exception e) {
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Rounds density times dp up, so any positive dp gives at least one pixel. With density 2.625
     * and 5 dp, 13.125 becomes 14 px. A dp of zero returns 0 without reading the display metrics.
     */
    public int dpToPx(float dp) {
        if (dp == 0) {
            return 0;
        }
        return (int) Math.ceil(getResources().getDisplayMetrics().density * dp);
    }


    /**
     * The language must be applied before setContentView so the inflated layout picks up the saved
     * locale. The layout must exist before the map fragment and the views are looked up, and
     * initViews sets up the views, prefs and database reference that onMapReady uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSavedLanguage();
        applyWindowStyle();

        setContentView(R.layout.activity_track_me_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.trackmemap);
        mapFragment.getMapAsync(this);

        initViews();

        // Fields start out null, so this block runs once per activity instance.
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            googleApiClient = builder.build();
            googleApiClient.connect();

            // Used only to check the device's location settings (high accuracy, 30 s, fastest 5
            // s); the updates actually received come from the 1 s request built in onConnected.
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            request.setInterval(30 * 1000);
            request.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder2 = new LocationSettingsRequest.Builder();
            builder2.addLocationRequest(request);
            builder2.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder2.build())
                    .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    Status status = locationSettingsResult.getStatus();
                    locationSettingsResult.getLocationSettingsStates();
                    // Only RESOLUTION_REQUIRED starts the system dialog, under request code 1000.
                    // Every other status is ignored, and so is a failure to launch the dialog.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            status.startResolutionForResult(TrackMeMap.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                        }
                    }
                }
            });
        }


        // Same "My_numbers" file that initViews already opened.
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
    }

    /**
     * The superclass call finishes this screen first. The TrackerCount entry is then removed, and
     * the home screen is started with a fade.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setTrackerActive("false");
        Intent homeIntent = new Intent(TrackMeMap.this, Activity_OneView_BlackBg.class);
        startActivity(homeIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colours to
     * take effect. The block runs only on Lollipop and later, and any exception leaves the default
     * bars.
     */
    public void applyWindowStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#efb300"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            } catch (Exception e) {
            }
        }
    }


    /**
     * Both clients register this activity, so this can run once for each. Each run builds a 1 s
     * high-accuracy request and always asks apiClient for updates, whichever client connected.
     * Nothing is requested without fine-location permission, and an exception from the request is
     * swallowed.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reconnects apiClient, passing the suspension argument through to connect; any exception is
     * ignored.
     */
    @Override
    public void onConnectionSuspended(int i) {
        try {
            apiClient.connect(i);
        } catch (Exception e) {
        }
    }

    /**
     * A failed connection leaves no location updates, so the distance origin then depends only on
     * the "mylat"/"mylng" prefs.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Binds the layout's views, sets the database root and loads this user's id; onMapReady relies
     * on all of these.
     */
    public void initViews() {
        backImage = (ImageView) findViewById(R.id.imgview_back);
        backText = (TextView) findViewById(R.id.txtview_back);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        nameText = (TextView) findViewById(R.id.nameTextView);
        noChatLayout = (CardView) findViewById(R.id.noChatLay);
        statusText = (TextView) findViewById(R.id.statusTxt);

        database = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        recenterButton = (Button) findViewById(R.id.recenterBtn);

        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        // An empty id makes TrackerCount writes go to an empty child key.
        currentUserId = prefs.getString("currentUserID", "");
    }

    /**
     * Gives a 10 ms tap. API 26 and later use a one-shot VibrationEffect, older versions the
     * millisecond overload, and a missing vibrator service does nothing.
     */
    public void vibrateDevice() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else if (vibrator != null) {
                vibrator.vibrate(10);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Re-attaches the tracked-node listener after map.clear() from the recenter button or a map
     * tap. The old listener is detached first so repeated taps do not stack listeners that would
     * each redraw the marker. Firebase delivers the current value to a new listener right away,
     * which redraws the marker.
     */
    public void listenForTracker() {
        if (trackerListener != null) {
            database.child(trackerUid).removeEventListener(trackerListener);
        }
        trackerListener = database.child(trackerUid)
                .addValueEventListener(new ValueEventListener() {
                              @Override
                              public void onDataChange(DataSnapshot dataSnapshot) {
                                  // A missing node, or a node without TrackMe, changes nothing on
                                  // screen.
                                  if (dataSnapshot.exists()) {
                                      if (dataSnapshot.hasChild("TrackMe")) {
                                          if (dataSnapshot.hasChild("name")) {
                                              userName = dataSnapshot.child("name").getValue().toString();
                                          }

                                          // Both sessionID and trackMe are needed; a TrackMe child
                                          // missing either is shown the same way as tracking
                                          // turned off.
                                          if (dataSnapshot.child("TrackMe").hasChild("sessionID")
                                                  && dataSnapshot.child("TrackMe").hasChild("trackMe")) {
                                              String sessionID_data = dataSnapshot.child("TrackMe")
                                                      .child("sessionID").getValue().toString();
                                              String currentTrack_data = dataSnapshot.child("TrackMe")
                                                      .child("trackMe").getValue().toString();

                                              // A missing "image" child makes getValue() null and
                                              // toString throw, which falls back to the
                                              // placeholder image.
                                              try {
                                                  String imageUri = dataSnapshot.child("image").getValue().toString();
                                                  ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(TrackMeMap.this)
                                                          .load(imageUri)
                                                          .placeholder(R.drawable.fakeuser))
                                                          .into(profileImage);
                                              } catch (Exception e) {
                                                  profileImage.setImageResource(R.drawable.fakeuser);
                                              }

                                              // Only the exact string "Off" counts as turned off
                                              // here. map.clear() removes the marker and any route
                                              // line as well.
                                              if (currentTrack_data.equals("Off")) {
                                                  map.clear();
                                                  noChatLayout.setVisibility(View.VISIBLE);
                                                  statusText.setText(userName + getResources().getString(R.string.hasturnedoffwom));
                                                  setTrackerActive("false");
                                              } else {
                                                  // Any trackMe value other than "Off" shows the
                                                  // marker, but only for the session this screen was
                                                  // opened with.
                                                  if (sessionID_data.equals(sessionId)) {
                                                      noChatLayout.setVisibility(View.INVISIBLE);
                                                      // Registration comes before the coordinates are
                                                      // parsed, so the entry is written even for a
                                                      // snapshot whose marker update fails further down.
                                                      setTrackerActive("true");
                                                      nameText.setText("Tracking " + userName);
                                                      trackedLat = Double.parseDouble(dataSnapshot
                                                              .child("mylat").getValue().toString());
                                                      trackedLng = Double.parseDouble(dataSnapshot
                                                              .child("mylng").getValue().toString());
                                                      Log.i("TrackMe_lat", String.valueOf(trackedLat));
                                                      Log.i("TrackMe_lng", String.valueOf(trackedLng));

                                                      // A saved origin in prefs takes precedence over the
                                                      // live fix. Only origLat being empty decides the
                                                      // source for both values: with mylat "32.1" and
                                                      // mylng "", parsing "" throws, the catch below
                                                      // swallows it, and this snapshot leaves the marker
                                                      // unchanged.
                                                      String origLat = prefs.getString("mylat", "");
                                                      String origLng = prefs.getString("mylng", "");
                                                      try {
                                                      // With both prefs empty and no fix yet, the origin
                                                      // is null; computeDistance then fails to unbox it
                                                      // and leaves distanceText empty, so the marker has
                                                      // an empty snippet.
                                                      originLat = origLat.equals("") ? (lastLocation == null ? null : Double.valueOf(lastLocation.getLatitude())) : Double.valueOf(Double.parseDouble(origLat));
                                                      originLng = origLat.equals("") ? (lastLocation == null ? null : Double.valueOf(lastLocation.getLongitude())) : Double.valueOf(Double.parseDouble(origLng));

                                                          computeDistance(originLat, originLng, trackedLat, trackedLng);
                                                          // The prefix is added only to a non-empty distance,
                                                          // so the snippet is never just "Distance: ".
                                                          distanceText = distanceText.equals("") ? "" : "Distance: " + distanceText;

                                                          trackedLatLng = new LatLng(trackedLat, trackedLng);
                                                          // A new bitmap is built for each accepted snapshot;
                                                          // if it is null, this update draws no marker.
                                                          Bitmap markerBitmap = createMarkerBitmap();

                                                          if (markerBitmap != null) {
                                                              Log.i("TrackMe_lng", "HERE");
                                                              trackedLatLng = new LatLng(trackedLat, trackedLng);
                                                              if (trackerMarker != null) {
                                                                  trackerMarker.remove();
                                                              }
                                                              trackerMarker = map.addMarker(new MarkerOptions().position(trackedLatLng)
                                                                      .title(userName)
                                                                      .snippet(distanceText)
                                                                      .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

                                                              // The camera moves to zoom 13 on the tracked
                                                              // position with every accepted snapshot, overriding
                                                              // any panning the user did in between.
                                                              map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackedLat, trackedLng), 13));

                                                              // Set a custom info window adapter for the map.
                                                              map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                                                  @Override
                                                                  public View getInfoWindow(Marker marker) {
                                                                      return null;
                                                                  }

                                                                  @Override
                                                                  public View getInfoContents(Marker marker) {
                                                                      LinearLayout info = new LinearLayout(TrackMeMap.this);
                                                                      info.setOrientation(LinearLayout.VERTICAL);

                                                                      TextView title = new TextView(TrackMeMap.this);
                                                                      // Both text lines use the _200sdp dimension as a
                                                                      // fixed pixel width so the title and snippet wrap
                                                                      // the same way.
                                                                      title.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._200sdp), LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                      title.setTextColor(Color.parseColor("#ff0000"));
                                                                      title.setGravity(Gravity.CENTER);
                                                                      title.setTypeface(null, Typeface.BOLD);
                                                                      title.setText(marker.getTitle());

                                                                      TextView snippet = new TextView(TrackMeMap.this);
                                                                      snippet.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._200sdp), LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                      snippet.setTextColor(Color.DKGRAY);
                                                                      snippet.setText(marker.getSnippet());

                                                                      info.addView(title);
                                                                      info.addView(snippet);

                                                                      return info;
                                                                  }
                                                              });

                                                              // Draws a route from the tapped marker to this
                                                              // device's own map location. Returning false keeps
                                                              // the map's default marker-click behaviour, so the
                                                              // info window still opens.
                                                              map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                                                  @Override
                                                                  public boolean onMarkerClick(Marker marker) {
                                                                      // Removing previous polyline, if present.
                                                                      if (routePolyline != null) {
                                                                          routePolyline.remove();
                                                                      }
                                                                      LatLng origin = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                                                                      // No route is requested while the map has no fix of
                                                                      // its own, but the previous route line has already
                                                                      // been removed by then.
                                                                      Location myLoc = map.getMyLocation();
                                                                      if (myLoc == null) {
                                                                          return false;
                                                                      }

                                                                      LatLng destination = new LatLng(myLoc.getLatitude(), myLoc.getLongitude());
                                                                      String url = buildDirectionsUrl(origin, destination);
                                                                      Log.i("DAPI_03", url);
                                                                      DirectionsDownloadTask downloadTask = new DirectionsDownloadTask();
                                                                      // The download task hands its result to
                                                                      // RouteParserTask, which adds the polyline on the
                                                                      // main thread.
                                                                      downloadTask.execute(url);
                                                                      return false;
                                                                  }
                                                              });

                                                          }

                                                      } catch (Exception e) {
                                                      }

                                                  } else {
                                                      // A snapshot from a different session is shown as
                                                      // turned off and removes this user's TrackerCount
                                                      // entry.
                                                      map.clear();
                                                      noChatLayout.setVisibility(View.VISIBLE);
                                                      statusText.setText(userName + getResources().getString(R.string.hasturnedoffwom));
                                                      setTrackerActive("false");
                                                  }
                                              }
                                          } else {
                                              // Reached when TrackMe lacks sessionID or trackMe.
                                              map.clear();
                                              noChatLayout.setVisibility(View.VISIBLE);
                                              statusText.setText(userName + getResources().getString(R.string.hasturnedoffwom));
                                              setTrackerActive("false");
                                          }
                                      }
                                  }
                              }

                              @Override
                              public void onCancelled(DatabaseError databaseError) {
                              }
                          }
                );
    }

    /**
     * Fetches the directions response off the main thread. Failures inside fetchUrl give an empty
     * string, and onPostExecute still starts the parser. The parser then fails on "", returns null
     * routes and shows the "No Points" toast.
     */
    private class DirectionsDownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = fetchUrl(url[0]);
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
            RouteParserTask parserTask = new RouteParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Builds the request from the base URL resource, "json?", the coordinate parameters and
     * "&key=". For example, origin (32.08, 34.78) and destination (32.10, 34.80) give
     * "origin=32.08,34.78&destination=32.1,34.8&optimizeWaypoints=true&avoid=tolls|highways|ferries".
     * The values are not URL-encoded, and Java's double formatting drops the trailing zeros.
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        Log.i("DAPI_00", str_origin);
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        Log.i("DAPI_01", str_dest);
        String parameters = str_origin + "&" + str_dest + "&" + "optimizeWaypoints=true" + "&avoid=tolls|highways|ferries";
        String output = "json";
        String api_key = "YOUR_API_KEY";
        String url = getString(R.string.directions_api_base) + output + "?" + parameters + "&key=" + api_key;
        Log.i("DAPI_0", url);
        return url;
    }

    /**
     * Joins the response lines without separators, which is fine for JSON. An error inside the try
     * is logged and gives "", because data is only assigned after the full read. An IOException
     * from closing the stream in the finally block propagates to the caller.
     */
    private String fetchUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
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
     * Parses the JSON off the main thread with DirectionsJsonParser, then turns one list of point
     * maps per route into a polyline on the main thread.
     */
    private class RouteParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the text is not valid JSON, for example the empty string from a
            // failed download.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJsonParser parser = new DirectionsJsonParser();
                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            LatLng pos = null;
            // Null or empty route lists show a toast, and no line is drawn.
            if (result == null || result.size() < 1) {
                Toast.makeText(getBaseContext(), "No Points", Toast.LENGTH_LONG).show();
                return;
            }
            // lineOptions is replaced on each pass, so only the last route's options reach
            // addPolyline and only one line is drawn.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // The first two maps of each path are read as distance and duration and only
                    // logged. A path of 5 maps therefore contributes 3 points.
                    if (j == 0) {
                        String distance = point.get("distance");
                        Log.i("MARKER_TIME", "Distance:" + distance);
                        continue;
                    } else if (j == 1) {
                        String duration = point.get("duration");
                        Log.i("MARKER_TIME", "Duration:" + duration);
                        continue;
                    }
                    // A point whose lat or lng is missing or unparseable is skipped, and the rest
                    // of the line is still drawn.
                    try {
                        Log.i("MARKER_L ", "point.get(lat)" + point.get("lat"));
                        Log.i("MARKER_L ", "point.get(lng)" + point.get("lng"));
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        pos = new LatLng(lat, lng);
                        points.add(pos);
                    } catch (Exception e) {
                    }
                }
                lineOptions.addAll(points);
                lineOptions.width(20);
                lineOptions.color(Color.RED);
            }
            // Kept so that the next marker tap removes this line before requesting a new route;
            // map.clear() also removes it.
            routePolyline = map.addPolyline(lineOptions);
        }
    }

    Polyline routePolyline;

    /**
     * Sets the JVM default locale and the base context's resource configuration, then saves the
     * code under "My_Lang" in the "Settings" prefs. The default locale also decides the decimal
     * separator used by computeDistance.
     */
    public void setAppLanguage(String LangCode) {
        Locale locale = new Locale(LangCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences langpref = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = langpref.edit();
        editor.putString("My_Lang", LangCode);
        editor.apply();
    }

    /**
     * Uses "en" when nothing is saved, and writes the value back on every call through
     * setAppLanguage.
     */
    public void loadSavedLanguage() {
        SharedPreferences pref = getSharedPreferences("Settings", MODE_PRIVATE);
        String language = pref.getString("My_Lang", "en");
        setAppLanguage(language);
    }

    /**
     * Registers or removes this user under TrackMe/TrackerCount of the tracked user's node. Only
     * the exact string "true" registers, while this screen is in front, and the value written is the "yourName" pref. Any other
     * string removes the entry, after a one-time read confirms the entry exists.
     */
    public void setTrackerActive(String track) {
        // Re-read on every call, so a changed "currentUserID" pref takes effect at the next
        // register or remove.
        currentUserId = prefs.getString("currentUserID", "");
        // Anything other than the exact string "true", including "True", is treated as stop; so is a "true" from a
        // snapshot that arrives after the screen was left (the removal itself changes the node and fires the listener).
        boolean trackerStatus = track.equals("true") && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
        try {
            if (trackerStatus) {
                // The value stored under this user's key is a display name, "Emergency Contact"
                // when the pref is unset.
                String yourName = prefs.getString("yourName", "Emergency Contact");
                database.child(trackerUid)
                        .child("TrackMe")
                        .child("TrackerCount")
                        .child(currentUserId)
                        .setValue(yourName);
            } else {
                if (trackerUid != null || currentUserId != null) {
                    // A one-time read checks that the entry exists, so a remove is only issued
                    // when there is something to remove.
                    database.child(trackerUid)
                            .child("TrackMe")
                            .child("TrackerCount")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    try {
                                        if (dataSnapshot.exists()) {
                                            if (dataSnapshot.child(currentUserId).exists()) {
                                                database.child(trackerUid)
                                                        .child("TrackMe")
                                                        .child("TrackerCount")
                                                        .child(currentUserId)
                                                        .removeValue();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the fix for the distance origin, then stops updates on apiClient, so after the first
     * fix lastLocation stays fixed until a later onConnected requests updates again.
     */
    @Override
    public void onLocationChanged(Location location) {

        lastLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f", latitude, longitude));
        if (apiClient != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            } catch (Exception e) {
            }
            Log.d("onLocationChanged", "Removing Location Updates");
        }

    }

    /**
     * Converts metres to kilometres. For 12345.6 m, distanceKm is 12 and the text is "12.3"
     * followed by the kms string; "#.#" keeps at most one decimal, written with the default
     * locale's separator. A null coordinate throws on unboxing, and the catch leaves the text
     * empty.
     */
    public void computeDistance(Double lat1, Double lng1, Double lat2, Double lng2) {
        try {
            distanceText = "";
            originLocation = new Location("");
            originLocation.setLatitude(lat1);
            originLocation.setLongitude(lng1);
            destinationLocation = new Location("");
            destinationLocation.setLatitude(lat2);
            destinationLocation.setLongitude(lng2);
            distanceKm = (int) (originLocation.distanceTo(destinationLocation) / 1000);
            Log.i("placeDistanceNumeric", String.valueOf(distanceKm));
            distanceText = new DecimalFormat("#.#").format((originLocation.distanceTo(destinationLocation) / 1000)) + getResources().getString(R.string.kms);
        } catch (Exception e) {
            distanceText = "";
        }
    }

    /**
     * connect() only starts the connection; onConnected runs once it completes and then requests
     * location updates on this client.
     */
    protected synchronized void buildApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
        apiClient.connect();
        Log.d("JohnDoe", "Connected");

    }

    /**
     * Removes this user's TrackerCount entry whenever the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setTrackerActive("false");
    }

    /**
     * Runs on every pause, including when the Directions request or the settings screen takes
     * focus, so the TrackerCount entry is removed until a matching snapshot arrives with the screen in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setTrackerActive("false");
    }

    /**
     * trackerListener is only set after onMapReady has confirmed trackerUid is non-null, so the
     * child lookup has a key. Both clients are disconnected so no further location callbacks
     * arrive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackerListener != null) {
            database.child(trackerUid).removeEventListener(trackerListener);
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * Applies the raw map style, builds the location client and then checks permission. Without
     * fine or coarse location permission it returns before reading the extras, so no tracking
     * listener or button handlers are set up.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        try {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            if (!success) {
                Log.i("MapError_", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.i("MapError_", "Can't find style. Error: ", e);
        }

        if (apiClient == null) {
            buildApiClient();
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        // The built-in location button is hidden; the layout's recenter button is used instead.
        map.getUiSettings().setMyLocationButtonEnabled(false);

        try {
            // A missing bundle or key throws here, starts the home screen and leaves the field
            // null, so the null check below also returns.
            trackerUid = getIntent().getExtras().get("refTrackUid").toString();
            sessionId = getIntent().getExtras().get("sessionId").toString();
        } catch (Exception e) {
            Intent homeIntent = new Intent(TrackMeMap.this, Activity_OneView_BlackBg.class);
            startActivity(homeIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Returning here leaves this activity open behind the home screen with no listener
        // attached.
        if (trackerUid == null || sessionId == null) {
            Intent homeIntent = new Intent(TrackMeMap.this, Activity_OneView_BlackBg.class);
            startActivity(homeIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }


        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID", "");

        // The snackbar only informs and offers the wireless settings screen; the database listener
        // below is still attached.
        if (!isNetworkAvailable()) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
            snackbar.setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }


        // Back image and back text do the same thing; the TrackerCount entry is removed by onPause
        // when the home screen takes over.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                Intent homeIntent = new Intent(TrackMeMap.this, Activity_OneView_BlackBg.class);
                startActivity(homeIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                Intent homeIntent = new Intent(TrackMeMap.this, Activity_OneView_BlackBg.class);
                startActivity(homeIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Moves the camera to the last known tracked position first, then clears the map and
        // re-attaches the listener. The marker is redrawn at the latest position from the fresh
        // snapshot.
        recenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                if (trackedLat != null && trackedLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackedLat, trackedLng), 13));
                }
                map.clear();
                listenForTracker();
            }
        });
        // A tap anywhere on the map refreshes the same way without moving the camera first, which
        // also removes any route line.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                map.clear();
                listenForTracker();
            }
        });

        // Initial listener, with the same handling as the one listenForTracker attaches. It is
        // stored so the first recenter or map tap detaches it before attaching a new one.
        trackerListener = database.child(trackerUid)
                .addValueEventListener(new ValueEventListener() {
                              @Override
                              public void onDataChange(DataSnapshot dataSnapshot) {
                                  if (dataSnapshot.exists()) {
                                      // Snapshots without a node or a TrackMe child are ignored,
                                      // and the screen keeps whatever it showed before.
                                      if (dataSnapshot.hasChild("TrackMe")) {
                                          if (dataSnapshot.hasChild("name")) {
                                              userName = dataSnapshot.child("name").getValue().toString();
                                          }

                                          if (dataSnapshot.child("TrackMe").hasChild("sessionID")
                                                  && dataSnapshot.child("TrackMe").hasChild("trackMe")) {
                                              String sessionID_data = dataSnapshot.child("TrackMe")
                                                      .child("sessionID").getValue().toString();
                                              String currentTrack_data = dataSnapshot.child("TrackMe")
                                                      .child("trackMe").getValue().toString();

                                              try {
                                                  // Each snapshot reloads the profile picture, with
                                                  // the placeholder shown while loading and when the
                                                  // "image" child is missing.
                                                  String imageUri = dataSnapshot.child("image").getValue().toString();
                                                  ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(TrackMeMap.this)
                                                          .load(imageUri)
                                                          .placeholder(R.drawable.fakeuser))
                                                          .into(profileImage);
                                              } catch (Exception e) {
                                                  profileImage.setImageResource(R.drawable.fakeuser);
                                              }

                                              // Compared as the exact string "Off"; "off" would go
                                              // on to the session check instead.
                                              if (currentTrack_data.equals("Off")) {
                                                  map.clear();
                                                  noChatLayout.setVisibility(View.VISIBLE);
                                                  statusText.setText(userName + getResources().getString(R.string.hasturnedoffwom));
                                                  setTrackerActive("false");
                                              } else {
                                                  // A session mismatch is the normal result when the
                                                  // tracked user has started a newer session than the
                                                  // one this screen was opened with.
                                                  if (sessionID_data.equals(sessionId)) {
                                                      noChatLayout.setVisibility(View.INVISIBLE);
                                                      setTrackerActive("true");
                                                      nameText.setText("Tracking " + userName);
                                                      trackedLat = Double.parseDouble(dataSnapshot
                                                              .child("mylat").getValue().toString());
                                                      trackedLng = Double.parseDouble(dataSnapshot
                                                              .child("mylng").getValue().toString());
                                                      Log.i("TrackMe_lat", String.valueOf(trackedLat));
                                                      Log.i("TrackMe_lng", String.valueOf(trackedLng));

                                                      String origLat = prefs.getString("mylat", "");
                                                      String origLng = prefs.getString("mylng", "");
                                                      try {
                                                      // Example: mylat and mylng prefs "32.0" and "34.7"
                                                      // with tracked position 32.1, 34.8 use the prefs as
                                                      // origin, and lastLocation is ignored. With both
                                                      // prefs empty and a fix at 32.05, 34.75, that fix is
                                                      // the origin instead.
                                                      originLat = origLat.equals("") ? (lastLocation == null ? null : Double.valueOf(lastLocation.getLatitude())) : Double.valueOf(Double.parseDouble(origLat));
                                                      originLng = origLat.equals("") ? (lastLocation == null ? null : Double.valueOf(lastLocation.getLongitude())) : Double.valueOf(Double.parseDouble(origLng));

                                                          computeDistance(originLat, originLng, trackedLat, trackedLng);
                                                          // The final text is, for example, "Distance: 12.3"
                                                          // followed by the kms string, used as the marker
                                                          // snippet.
                                                          distanceText = distanceText.equals("") ? "" : "Distance: " + distanceText;

                                                          trackedLatLng = new LatLng(trackedLat, trackedLng);
                                                          Bitmap markerBitmap = createMarkerBitmap();

                                                          if (markerBitmap != null) {
                                                              Log.i("TrackMe_lng", "HERE");
                                                              trackedLatLng = new LatLng(trackedLat, trackedLng);
                                                              // The old marker is removed explicitly, since
                                                              // map.clear() only runs on the off, mismatch,
                                                              // recenter and map-tap paths.
                                                              if (trackerMarker != null) {
                                                                  trackerMarker.remove();
                                                              }
                                                              trackerMarker = map.addMarker(new MarkerOptions().position(trackedLatLng)
                                                                      .title(userName)
                                                                      .snippet(distanceText)
                                                                      .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

                                                              // Zoom 13 is applied on every update, the same level
                                                              // the recenter button uses.
                                                              map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackedLat, trackedLng), 13));

                                                              // Set a custom info window adapter for the map.
                                                              map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                                                  @Override
                                                                  public View getInfoWindow(Marker marker) {
                                                                      return null;
                                                                  }

                                                                  @Override
                                                                  public View getInfoContents(Marker marker) {
                                                                      LinearLayout info = new LinearLayout(TrackMeMap.this);
                                                                      info.setOrientation(LinearLayout.VERTICAL);

                                                                      TextView title = new TextView(TrackMeMap.this);
                                                                      title.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._200sdp), LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                      title.setTextColor(Color.parseColor("#ff0000"));
                                                                      title.setGravity(Gravity.CENTER);
                                                                      title.setTypeface(null, Typeface.BOLD);
                                                                      title.setText(marker.getTitle());

                                                                      TextView snippet = new TextView(TrackMeMap.this);
                                                                      snippet.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._200sdp), LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                      snippet.setTextColor(Color.DKGRAY);
                                                                      snippet.setText(marker.getSnippet());

                                                                      info.addView(title);
                                                                      info.addView(snippet);

                                                                      return info;
                                                                  }
                                                              });

                                                              // The route runs from the marker's position to the
                                                              // map's own-location fix, independent of the prefs
                                                              // origin used for the snippet distance.
                                                              map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                                                  @Override
                                                                  public boolean onMarkerClick(Marker marker) {
                                                                      // Removing previous polyline, if present.
                                                                      if (routePolyline != null) {
                                                                          routePolyline.remove();
                                                                      }
                                                                      LatLng origin = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                                                                      Location myLoc = map.getMyLocation();
                                                                      if (myLoc == null) {
                                                                          return false;
                                                                      }

                                                                      LatLng destination = new LatLng(myLoc.getLatitude(), myLoc.getLongitude());
                                                                      String url = buildDirectionsUrl(origin, destination);
                                                                      Log.i("DAPI_03", url);
                                                                      DirectionsDownloadTask downloadTask = new DirectionsDownloadTask();
                                                                      downloadTask.execute(url);
                                                                      return false;
                                                                  }
                                                              });

                                                          }

                                                      } catch (Exception e) {
                                                      }

                                                  } else {
                                                      // Clears the marker and any route line, shows the
                                                      // status card and removes this user's TrackerCount
                                                      // entry.
                                                      map.clear();
                                                      noChatLayout.setVisibility(View.VISIBLE);
                                                      statusText.setText(userName + getResources().getString(R.string.hasturnedoffwom));
                                                      setTrackerActive("false");
                                                  }
                                              }
                                          } else {
                                              // Same turned-off display when TrackMe is present
                                              // but lacks sessionID or trackMe.
                                              map.clear();
                                              noChatLayout.setVisibility(View.VISIBLE);
                                              statusText.setText(userName + getResources().getString(R.string.hasturnedoffwom));
                                              setTrackerActive("false");
                                          }
                                      }
                                  }
                              }

                              @Override
                              public void onCancelled(DatabaseError databaseError) {
                              }
                          }
                );
    }


}
