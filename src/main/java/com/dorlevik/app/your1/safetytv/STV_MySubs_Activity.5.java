package com.dorlevik.app.your1.safetytv;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps up to six partner slots in shared preferences. Slot n's number is stored under "autoSave"
 * when n is 1 and under "autoSave" + (n - 1) otherwise. Its name, image and random id keys use n
 * itself, so slot 3 is "autoSave2", "autoName3", "autoImage3" and "randomID3".
 */
public class STV_MySubs_Activity extends AppCompatActivity implements
    LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  boolean alertActive;

  /**
   * Static, so every instance of this activity shares it. It must be assigned before any method
   * here that reads it runs.
   */
  static SharedPreferences prefs;

  ImageView backgroundImage;
  LinearLayout emergencyLayout, emergencyActiveLayout;

  int autoSaveCount = 0;

  String currentUserId;

  GoogleApiClient googleApiClient;

  int updateInterval = 10;

  DatabaseReference databaseReference, alertQuery;
  String savedContact1, savedContact2, savedContact3, savedContact4, savedContact5, savedContact6, autoSaveName1, autoSaveName2, autoSaveName3, autoSaveName4,  autoSaveName5,  autoSaveName6, message
      , countryName,  channelId, countryIso;

  String alertText1, alertText2, alertText3, alertText4, alertText5, alertText6, emergencyMessage, alertTextB, alertTextC, alertTextF, alertTextI;

  DatabaseReference alertDatabaseRef;
  TextView countText;
  String ecName;

  interface ActionCallback {
    void onAction();
  }

  public void showToast(String message) {
    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Runs the command asynchronously. The callback reads the output path and duration from
   * preferences, so both must be written there before this is called.
   */
  public void runFfmpegCommand(String[] command) {
    FFmpeg.executeAsync(command, new ExecuteCallback() {

      @Override
      public void apply(long executionId, int returnCode) {

        // 0 = success, 255 = cancelled by user
        if (returnCode == 0) {

          Log.i("mobile-ffmpeg", "Async command execution completed successfully.");

          toggleProcessingDialog("hide");

          String outputFileAbsolutePath = prefs.getString("outputFileAbsolutePath", "");


          String durtionString = prefs.getString("stvDurationStr","");

          Log.i("FFMPEG_Path", outputFileAbsolutePath);


          Uri videoUri = Uri.fromFile(new File(outputFileAbsolutePath));

          String st = videoUri.toString();
          Log.i("FFMPEG_VideoStringUri", st);

          Intent playVid=new Intent(STV_MySubs_Activity.this, STV_AddVideo_PlaySelectedVideo.class);
          playVid.putExtra("videoUriString",st );
          playVid.putExtra("durationString",durtionString );
          startActivity(playVid);

        } else if (returnCode == 255) {

          Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
          toggleProcessingDialog("hide");

          showSingleActionDialog(
              "Error Processing Video",
              "Oops. There was an error while processing your video. Please try again",
              "Got It",
              new ActionCallback() {
                @Override
                public void onAction() {}
              });
        } else {

          // Any return code other than 0 and 255 ends up here, and the user sees the same message
          // as for a cancel.
          Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
          toggleProcessingDialog("hide");

          showSingleActionDialog(
              "Error Processing Video",
              "Oops. There was an error while processing your video. Please try again",
              "Got It",
              new ActionCallback() {
                @Override
                public void onAction() {}
              });
        }
      }
    });
  }

  public void resetStatusIndicator() {
    backgroundImage.setImageResource(com.dorlevik.app.your1.R.drawable.sos_black);
    countText.setTextColor(Color.parseColor("#7f7f7f"));
    emergencyActiveLayout.setVisibility(View.GONE);
  }

  /**
   * Recounts the six number slots from scratch and returns true only when all six are empty. For
   * example, 0 filled slots gives true and 1 filled slot gives false. alertActive is overwritten
   * with the same result.
   */
  public boolean checkAutoSavesEmpty() {
    Log.i("isEmptyCheck", "Called");
    autoSaveCount = 0;
    if (!prefs.getString("autoSave", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave1", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave2", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave3", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave4", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave5", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }

    if (autoSaveCount < 1) {
      alertActive = true;
      Log.i("isEmptyCheck", "true");
    } else {
      alertActive = false;
      Log.i("isEmptyCheck", "false");
    }

    return alertActive;
  }

  SecureRandom secureRandom = new SecureRandom();
  String randomAlphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";

  /**
   * Each character is drawn uniformly from the 63-symbol alphabet. With size 8 that gives 63^8,
   * about 2.5 × 10^14 possible ids. Size 0 returns an empty string, and a negative size makes the
   * builder constructor throw.
   */
  String generateRandomString(int size) {
    StringBuilder stringBuilder = new StringBuilder(size);

    for (int i = 0; i < size; i++) {
      stringBuilder.append(
          randomAlphabet.charAt(secureRandom.nextInt(randomAlphabet.length())));
    }

    return stringBuilder.toString();
  }

  /**
   * Refreshes the cached number and name fields, then passes each number along with its 1-based
   * slot.
   */
  public void loadPartners() {
    savedContact1 = prefs.getString("autoSave", "");
    savedContact2 = prefs.getString("autoSave1", "");
    savedContact3 = prefs.getString("autoSave2", "");
    savedContact4 = prefs.getString("autoSave3", "");
    savedContact5 = prefs.getString("autoSave4", "");
    savedContact6 = prefs.getString("autoSave5", "");

    autoSaveName1 = prefs.getString("autoName1", "");
    autoSaveName2 = prefs.getString("autoName2", "");
    autoSaveName3 = prefs.getString("autoName3", "");
    autoSaveName4 = prefs.getString("autoName4", "");
    autoSaveName5 = prefs.getString("autoName5", "");
    autoSaveName6 = prefs.getString("autoName6", "");

    findPartnerSlot(savedContact1, 1);
    findPartnerSlot(savedContact2, 2);
    findPartnerSlot(savedContact3, 3);
    findPartnerSlot(savedContact4, 4);
    findPartnerSlot(savedContact5, 5);
    findPartnerSlot(savedContact6, 6);
  }

  /**
   * partnerIndex must be 1 to 6. Any other value clears no slot, but the stored contact list is
   * still scanned. Each preference write is its own synchronous commit.
   */
  public void removePartner(String number, int partnerIndex) {
    if (partnerIndex == 1) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner1")
          .removeValue();

      prefs.edit().putString("autoSave", "").commit();
      prefs.edit().putString("autoImage1", "").commit();
      prefs.edit().putString("autoName1", "").commit();

    } else if (partnerIndex == 2) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner2")
          .removeValue();

      prefs.edit().putString("autoSave1", "").commit();
      prefs.edit().putString("autoImage2", "").commit();
      prefs.edit().putString("autoName2", "").commit();

    } else if (partnerIndex == 3) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner3")
          .removeValue();

      prefs.edit().putString("autoSave2", "").commit();
      prefs.edit().putString("autoImage3", "").commit();
      prefs.edit().putString("autoName3", "").commit();

    } else if (partnerIndex == 4) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner4")
          .removeValue();

      prefs.edit().putString("autoSave3", "").commit();
      prefs.edit().putString("autoImage4", "").commit();
      prefs.edit().putString("autoName4", "").commit();

    } else if (partnerIndex == 5) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner5")
          .removeValue();

      prefs.edit().putString("autoSave4", "").commit();
      prefs.edit().putString("autoImage5", "").commit();
      prefs.edit().putString("autoName5", "").commit();

    } else if (partnerIndex == 6) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner6")
          .removeValue();

      prefs.edit().putString("autoSave5", "").commit();
      prefs.edit().putString("autoImage6", "").commit();
      prefs.edit().putString("autoName6", "").commit();

    }

    // stored entries have the form "uid,number"
    ContactStorage objectStorage = new ContactStorage(STV_MySubs_Activity.this);
    emergencyContacts = objectStorage.getStringList("myEmergencyContacts");

    for (int i=0; i<emergencyContacts.size(); i++){
      String s = emergencyContacts.get(i);
      // Every entry must contain a comma; without one, indexOf returns -1 and substring throws.
      // The match is exact on the text after the first comma.
      int n = s.indexOf(",");
      String sendersId = s.substring(0, n);
      String n2 = s.substring(n+1, s.length());

      if (n2.equals(number)){
        emergencyContacts.remove(i);
        objectStorage.putStringList("myEmergencyContacts", emergencyContacts);

      }
    }
  }

  /**
   * The argument is the request code that comes back with the permission result, which is how that
   * result is matched to this request.
   */
  public void requestContactPermissions(int firstrun) {

    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
        firstrun);

  }

  /**
   * s, s3 and s5 are the preference keys for the number, name and image, and s8 names the child
   * written under the user's record. When ECSetup is "true", a record is written with the uid from
   * ECSetupUID and a fresh 8-character random id. Otherwise invites are sent instead. The flag
   * passed to updateContactState is false on the first path and true on the second.
   */
  public void saveEmergencyContact(String s, final String number, final String s3, final String s4, final String s5, final String profileImage, final String ImgInt, final String s8) {

    prefs.edit().putString(s, number).commit();
    prefs.edit().putString(s3, s4).commit();
    prefs.edit().putString(s5, profileImage).commit();

    String setup = prefs.getString("ECSetup", "false");
    String sId = prefs.getString("ECSetupUID", "");
    if (setup.equals("true")) {

      Activity_OneViewHome.setBooleanPref(getApplicationContext(), ImgInt, false);
      final String randomId = generateRandomString(8);

      Map<String, Object> m = new HashMap<>();
      m.put("number", number);
      m.put("randomid", randomId);
      m.put("name", s4);
      m.put("uid", sId);
      databaseReference.child("EAPPUserDatabase").child(currentUserId).child(s8).updateChildren(m);

    } else {

      Activity_OneViewHome.setBooleanPref(getApplicationContext(), ImgInt, true);
      sendInviteMessages(s, s3, ImgInt, s8);
    }

    ContactStorage objectStorage = new ContactStorage(STV_MySubs_Activity.this);
    emergencyContacts = objectStorage.getStringList("myEmergencyContacts");

    int contactCounter = emergencyContacts.size();
    Log.i("MYECA__0", String.valueOf(contactCounter));
    if (contactCounter == 0) {
      Log.i("MYECA__", number);
      emergencyContacts.add(sId + "," + number);
      objectStorage.putStringList("myEmergencyContacts", emergencyContacts);
    } else {

      int c = 0;
      for (int i = 0; i < emergencyContacts.size(); i++) {
        String s9 = emergencyContacts.get(i);
        int n = s9.indexOf(",");
        String sendersId = s9.substring(0, n);
        String n2 = s9.substring(n + 1, s9.length());

        // A match in either direction counts, so "12345" and "+112345" are treated as the same
        // number and only one entry is kept.
        if (n2.contains(number) || number.contains(n2)) {
          c = c + 1;
        }

      }

      // only add the number if no stored entry matches it
      if (c < 1) {
        emergencyContacts.add(sId + "," + number);
        objectStorage.putStringList("myEmergencyContacts", emergencyContacts);
      }
    }

    // Both setup flags are reset after every save. The next save therefore takes the invite path
    // unless ECSetup is set to "true" again first.
    prefs.edit().putString("ECSetup", "false").commit();
    prefs.edit().putString("ECSetupUID", "").commit();
    checkIfContactIsRemoved();
  }

  ArrayList<String> emergencyContacts = new ArrayList<>();


  /**
   * Reloads the six numbers and stores the id under the first slot whose number equals the given
   * one exactly. If none matches, nothing is written. Unlike the duplicate check in
   * saveEmergencyContact, "+112345" does not match "12345" here.
   */
  public void saveRandomId(String randomid, String number) {
    savedContact1 = prefs.getString("autoSave", "");
    savedContact2 = prefs.getString("autoSave1", "");
    savedContact3 = prefs.getString("autoSave2", "");
    savedContact4 = prefs.getString("autoSave3", "");
    savedContact5 = prefs.getString("autoSave4", "");
    savedContact6 = prefs.getString("autoSave5", "");

    if (number.equals(savedContact1)) {
      prefs.edit().putString("randomID1", randomid).commit();
    } else if (number.equals(savedContact2)) {
      prefs.edit().putString("randomID2", randomid).commit();
    } else if (number.equals(savedContact3)) {
      prefs.edit().putString("randomID3", randomid).commit();
    } else if (number.equals(savedContact4)) {
      prefs.edit().putString("randomID4", randomid).commit();
    } else if (number.equals(savedContact5)) {
      prefs.edit().putString("randomID5", randomid).commit();
    } else if (number.equals(savedContact6)) {
      prefs.edit().putString("randomID6", randomid).commit();
    }

  }

  /**
   * Each of the six options dismisses the dialog before sending its label as the alert text.
   */
  public void showEmergencyTypeDialog() {
    final Dialog dialog = new Dialog(this);
    dialog.setContentView(com.dorlevik.app.your1.R.layout.dialog_selectemergencytype);

    try {
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    } catch (Exception ignored) {
    }
    dialog.setCancelable(true);
    dialog.show();

    final LinearLayout type1L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type1L);
    final LinearLayout type2L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type2L);
    final LinearLayout type3L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type3L);
    final LinearLayout type4L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type4L);
    final LinearLayout type5L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type5L);
    final LinearLayout type6L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type6L);

    type1L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Accident");
      }
    });

    type2L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Medical");
      }
    });

    type3L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Personal Threat");
      }
    });

    type4L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Stuck Somewhere");
      }
    });

    type5L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: SOS");
      }
    });

    type6L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Vehicle Problem");
      }
    });
  }

  /**
   * Builds the notification map and writes it off the main thread through AsyncTask's default
   * serial executor. "from" carries hisId, while the path is keyed by sId and chatId.
   */
  public void sendChatNotification(final String hisId, final String sId, final String chatId, final String msgTyp, final String msgTitle, final String msgBody, final String myTime, final String myDate) {

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {

        Map<String, Object> m = new HashMap<>();
        m.put("from", hisId);
        m.put("type", "normal");
        m.put("msgType", msgTyp);
        m.put("msgTitle", msgTitle);
        m.put("msgBody", msgBody);
        m.put("timeStr", myTime);
        m.put("dateStr", myDate);

        FirebaseDatabase.getInstance()
            .getReference()
            .child("EAPPChatNotifications")
            .child(sId)
            .child(chatId)
            .setValue(m);

      }
    });

  }

  /**
   * Rereads all six numbers from preferences so that slots changed since loading are used. Every
   * slot is passed on, including empty ones. Partner labels run 1 to 6 against keys "autoSave" to
   * "autoSave5".
   */
  public void sendEmergencyTypeAlert(String msg) {
    savedContact1 = prefs.getString("autoSave", "");
    savedContact2 = prefs.getString("autoSave1", "");
    savedContact3 = prefs.getString("autoSave2", "");
    savedContact4 = prefs.getString("autoSave3", "");
    savedContact5 = prefs.getString("autoSave4", "");
    savedContact6 = prefs.getString("autoSave5", "");

    sendMessageToContacts(savedContact1, msg, "partner1", "text");
    sendMessageToContacts(savedContact2, msg, "partner2", "text");
    sendMessageToContacts(savedContact3, msg, "partner3", "text");
    sendMessageToContacts(savedContact4, msg, "partner4", "text");
    sendMessageToContacts(savedContact5, msg, "partner5", "text");
    sendMessageToContacts(savedContact6, msg, "partner6", "text");

    sendSmsMessage(savedContact1, msg);
    sendSmsMessage(savedContact2, msg);
    sendSmsMessage(savedContact3, msg);
    sendSmsMessage(savedContact4, msg);
    sendSmsMessage(savedContact5, msg);
    sendSmsMessage(savedContact6, msg);
  }

  /**
   * Same as sendChatNotification except that "type" is "user" rather than "normal". Keep the two
   * maps in step when fields change.
   */
  public void sendUserNotification(final String hisId, final String sId, final String chatId, final String msgTyp, final String msgTitle, final String msgBody, final String myTime, final String myDate) {

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {

        Map<String, Object> m = new HashMap<>();
        m.put("from", hisId);
        m.put("type", "user");
        m.put("msgType", msgTyp);
        m.put("msgTitle", msgTitle);
        m.put("msgBody", msgBody);
        m.put("timeStr", myTime);
        m.put("dateStr", myDate);

        FirebaseDatabase.getInstance()
            .getReference()
            .child("EAPPChatNotifications")
            .child(sId)
            .child(chatId)
            .setValue(m);

      }
    });

  }

  Location lastLocation;

  double latitude;

  double longitude;
  /**
   * The coordinates are saved and uploaded before geocoding, so a geocoder failure still leaves
   * them stored and sent.
   */
  @Override
  public void onLocationChanged(Location location) {

    lastLocation = location;
    latitude = location.getLatitude();
    longitude = lastLocation.getLongitude();

    prefs.edit().putString("mylat", String.valueOf(latitude)).commit();
    prefs.edit().putString("mylng", String.valueOf(longitude)).commit();

    uploadLocation(lastLocation);

    try {

      Geocoder gcd = new Geocoder(STV_MySubs_Activity.this, Locale.getDefault());

      List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
      // An empty result leaves countryName at its previous value and writes neither zipCode nor
      // CCStr.
      if (addresses.size() > 0) {

        String address = addresses.get(0).getLocality();

        countryName = addresses.get(0).getCountryName();
        String countryIso = addresses.get(0).getCountryCode();

        Log.i("zipCode_0", countryIso);

        final String[] arrrly = getResources().getStringArray(com.dorlevik.app.your1.R.array.CountryCodes);
        for (int i = 0; i < arrrly.length; i++)

        {

          // Each CountryCodes entry is "code,ISO". Index 0 is saved as zipCode, and index 1 is
          // matched against the geocoder's country code.
          final String[] separated = arrrly[i].split(",");

          String isoCode = separated[1].trim();

          if (isoCode.trim().equals(countryIso.trim())) {
            String zipCode = separated[0];
            countryIso = separated[1];
            prefs.edit().putString("zipCode", zipCode).commit();

            Log.i("PAFFlags_", countryIso);


            if (countryIso.equals("")) {
              break;
            }


            prefs.edit().putString("CCStr", countryIso).commit();


            break;
          }


        }

      }

    } catch (Exception e) {

      try{
        // If geocoding throws, the network country ISO from the telephony service replaces
        // countryName. Only a NullPointerException is swallowed here; any other exception leaves
        // the method.
        TelephonyManager tm = (TelephonyManager) STV_MySubs_Activity.this.getSystemService(Context.TELEPHONY_SERVICE);
        countryName = tm.getNetworkCountryIso().toUpperCase();

        final String[] arrrly = getResources().getStringArray(com.dorlevik.app.your1.R.array.CountryCodes);
        for (int i = 0; i < arrrly.length; i++) {
          final String[] separated = arrrly[i].split(",");
          String isoCode = separated[1].trim();

          if (isoCode.trim().equals(countryIso.trim())) {
            countryIso = separated[0];

            prefs.edit().putString("zipCode", countryIso).commit();
            break;
          }

        }
      }catch(NullPointerException npe){}

    }

    try {

      // If loading the country's numbers throws, the network country ISO is used and stored as
      // currentCountry instead.
      loadCountryNumbers(countryName);
      prefs.edit().putString("currentCountry", countryName).commit();
      Log.i("Maps_activity", countryName);

    } catch (Exception e) {

      try{
        TelephonyManager tm = (TelephonyManager) STV_MySubs_Activity.this.getSystemService(Context.TELEPHONY_SERVICE);
        countryName = tm.getNetworkCountryIso().toUpperCase();

        final String[] arrrly = getResources().getStringArray(com.dorlevik.app.your1.R.array.CountryCodes);
        for (int i = 0; i < arrrly.length; i++) {
          final String[] separated = arrrly[i].split(",");
          String isoCode = separated[1].trim();

          if (isoCode.trim().equals(countryIso.trim())) {
            countryIso = separated[0];

            prefs.edit().putString("zipCode", countryIso).commit();
            break;
          }

        }

        prefs.edit().putString("currentCountry", countryName).commit();

      }catch(Exception npe){}
    }
    Log.i("CURRENTCOUNTRY_", "currentCountry: " +countryName);


  }

}
