package com.dorlevik.app.your1.safetytv;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    int delayMillis = 3000;
   TextView countText;
    String message,channelId,alertText1,alertText6,alertLink,currentUserId,userName;
    static SharedPreferences prefs;
    String alertStatusText,  birthDate,savedContact5,autoSaveName1;

    Uri downloadUri;
    GoogleApiClient locationApiClient;

    GoogleApiClient googleApiClient;

    /**
     * Sends an invitation SMS to the contact stored under savedKey: with a network connection
     * a short dynamic link is built and sent, otherwise a plain greeting is sent.
     */
    public void sendInviteMessages(final String savedKey, final String nameKey, final String savedKey5, final String contactLabel) {
        try {
            // The work runs off the main thread, while the link's success listener runs later on
            // the main thread; both write the shared message and userName fields.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final String savedContact = prefs.getString(savedKey, "");
                    // A missing flag counts as true, so a contact with no stored flag gets an
                    // invite.
                    Boolean isMySubSet5 = Activity_OneViewHome.getBooleanPref(getApplicationContext(), savedKey5, Boolean.TRUE);
                    if (isNetworkConnected())
                    {
                        // One 8-character id ties together the saved id, the placeholder account,
                        // the contact entry and the link for this invite.
                        final String randomString = generateRandomString(8);
                        String autoSaveName1 = prefs.getString(nameKey, "");
                        // With an empty contact number, nothing is saved or sent on the online
                        // path.
                        if (!savedContact.equals("")) {
                            saveRandomId(randomString,savedContact);
                            if (isMySubSet5) {
                                createDummyAccount(autoSaveName1,randomString);
                                saveContactEntry(contactLabel,savedContact,randomString,autoSaveName1);
                                // The user id and random id are joined with no separator, e.g.
                                // "u1" + "ab12cd34" gives firstmsg=u1ab12cd34.
                                alertLink = "https://safety-links.example/?firstmsg=" + currentUserId+randomString ;

                                DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
                                builder.setLink(Uri.parse(alertLink));
                                builder.setDomainUriPrefix("https://safety-links.example");
                                DynamicLink.AndroidParameters.Builder builder1 = new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                // Installed Android versions below this version code are sent to
                                // the store to update before the link opens.
                                builder1.setMinimumVersion(100143);
                                builder.setAndroidParameters(builder1.build());
                                DynamicLink.IosParameters.Builder builder2 = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                                builder2.setAppStoreId("YOUR_APP_STORE_ID");
                                builder2.setMinimumVersion("3.4");
                                builder.setIosParameters(builder2.build());

                                // Only success is handled: if the short link fails, no SMS goes
                                // out and the flag at savedKey5 stays set.
                                builder.buildShortDynamicLink()
                                        .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                            @Override
                                            public void onSuccess(ShortDynamicLink dynamicLink) {
                                                downloadUri = dynamicLink.getShortLink();
                                                Log.i("DynamicLinkUri_",downloadUri.toString());
                                                userName = prefs.getString("yourName", "");
                                                alertStatusText = downloadUri.toString();
                                                message = "Press the link to become my emergency contact on Safety App: "+alertStatusText;
                                                // This call gets the message before the name prefix
                                                // is added below.
                                                sendMessage(currentUserId,randomString,message);
                                                Log.i("ESMS_1",message);
                                                // The flag is cleared before the SMS is attempted,
                                                // so a failed send is not retried on a later call.
                                                Activity_OneViewHome.setBooleanPref(getApplicationContext(), savedKey5, false);
                                                 try {
                                                     userName = prefs.getString("yourName", "");
                                                     // With the name "Ann", the text becomes "Ann: Press
                                                     // the link…"; an empty name adds no prefix.
                                                     String namePrefix = !userName.equals("") ? userName + ": " : "";
                                                    message = namePrefix + message;
                                                    SmsManager smgr = SmsManager.getDefault();
                                                    smgr.sendTextMessage(savedContact, null, message, null, null);
                                                    Log.i("ESMS_1_send",message);
                                                    ContentValues values = new ContentValues();
                                                    values.put("address", savedContact);
                                                    values.put("body", message);
                                                    // The sent text is also written to the sent box; any
                                                    // failure here or in sending is swallowed.
                                                    getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                                } catch (Exception m) {
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    else
                    {
                        // Offline, a plain greeting goes out with no link, and no random id or
                        // contact entry is saved.
                        message = "Hi, I added you as my friend in Safety App\n";
                        if (isMySubSet5) {
                            Activity_OneViewHome.setBooleanPref(getApplicationContext(), savedKey5, false);
                            try {
                                userName = prefs.getString("yourName", "");
                                birthDate = "";
                                if (!userName.equals("")) {
                                    birthDate = userName + ": ";
                                }
                                message = birthDate + message;
                                SmsManager smgr = SmsManager.getDefault();
                                smgr.sendTextMessage(savedContact, null, message, null, null);
                                Log.i("Message: ", message);
                                ContentValues values = new ContentValues();
                                values.put("address", savedContact);
                                values.put("body", message);
                                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            } catch (Exception m) {
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
        }
    }
}
