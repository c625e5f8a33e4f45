package com.dorlevik.app.your1.safetytv;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.dorlevik.app.your1.R;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Activity for the user's subscriptions list. It routes permission answers to the matching picker,
 * camera or explanation dialog. setupMySubsList runs on each start, and onStop detaches two
 * database listeners.
 */
public class STV_MySubs_Activity extends AppCompatActivity implements
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Static, so one instance is shared by every instance of this activity. It must be assigned
     * before case 1072 writes to it.
     */
    static SharedPreferences prefs;

    DatabaseReference dbRef, alertQuery, contactsQuery;
    ValueEventListener databaseRef, contactsDbRef;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Dialog smdDialog;
        Button button;

        // Each case must match the request code passed to requestPermissions. Codes with no case
        // are ignored, since there is no default. grantResults follows the order of the requested
        // permissions array, so each index check below depends on that order.
        switch (requestCode){
            // Storage request for the profile photo. It needs both entries, index 0 for WRITE and
            // index 1 for READ, in the order used by the re-request below.
            case 150:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    ImagePicker.Builder imagePicker = ImagePicker.Companion.with(STV_MySubs_Activity.this);
                    imagePicker.galleryOnly();
                    imagePicker.crop();
                    imagePicker.compress(1024);
                    imagePicker.maxResultSize(1080, 1080);
                    imagePicker.start();


                } else {

                    // A false rationale here means the permission was never asked or the user
                    // chose not to be asked again. In that case only the settings screen can grant
                    // it, which is why the else branch sends the user there instead of
                    // re-requesting.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        smdDialog = new Dialog(STV_MySubs_Activity.this);
                        smdDialog.setContentView(R.layout.dialogpermissiondenied);
                        // getWindow() may fail, and the try keeps that from stopping the dialog.
                        // The dialog then shows with its default background, and the error is only
                        // logged under BLUR_BACK.
                        try {
                            smdDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }

                        smdDialog.setCancelable(true);

                        // The button's listener dismisses the dialog through this final alias
                        // before asking again.
                        final Dialog fSmdDialog = smdDialog;

                        TextView bodyTxt = smdDialog.findViewById(R.id.bodyTxt);
                        button = smdDialog.findViewById(R.id.allowBtn);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo");

                        smdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fSmdDialog.dismiss();
                                // The retry uses the same code 150 and the same WRITE-then-READ
                                // order that the grant check indexes.
                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        150);
                            }
                        });



                    } else {

                        smdDialog = new Dialog(STV_MySubs_Activity.this);
                        smdDialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            smdDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }

                        smdDialog.setCancelable(true);

                        final Dialog fSmdDialog = smdDialog;

                        TextView bodyTxt = smdDialog.findViewById(R.id.bodyTxt);
                        button = smdDialog.findViewById(R.id.allowBtn);
                        // Only this settings variant changes the button background.
                        button.setBackgroundResource(R.drawable.back);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and Storage permission");

                        // perform operation when allow button is clicked
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                fSmdDialog.dismiss();
                                // The package string must equal this app's application id, or the
                                // settings screen opens for another package or fails to resolve.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);
                            }
                        });

                    }

                    // Both branches assign smdDialog, so it is always set when shown here.
                    smdDialog.show();
                }

                break;


            // Storage request before picking a video. On denial it asks again with the same code
            // at once, so every answer comes back to this case.
            case 1071:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // The picked video is returned to onActivityResult under videoPickRequestCode.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");

                    startActivityForResult(intent, videoPickRequestCode);

                } else {
                    ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1071);
                }
                break;


            // Storage request before recording a video into a file this activity names itself. A
            // denial re-requests with the same code.
            case 1072:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date now = new Date();
                    // The pattern yields eight date digits, an underscore and six time digits, so
                    // names change each second. Two captures within one second would share a file
                    // name. Formatting uses the device's default locale and time zone.
                    String fileNameSTV = "/sdcard/safetyapp_stv_" + formatter.format(now) + ".mp4";

                    // commit() writes synchronously, so the target path is stored before the
                    // camera starts. The result for request 1704 can then find it under
                    // "videoSTVString" even if this activity is recreated meanwhile. prefs must
                    // already be assigned when this runs.
                    prefs.edit().putString("videoSTVString", fileNameSTV).commit();

                    File videoFile = new File(fileNameSTV);
                    Uri videoUri = Uri.fromFile(videoFile);
                    Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    // The camera writes to the file URI from EXTRA_OUTPUT, and the result arrives
                    // under request code 1704.
                    startActivityForResult(videoCaptureIntent, 1704);

                } else {
                    ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1072);
                }
                break;


            // Only a denial is handled here. A grant does nothing in this method.
            case 300:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.CAMERA)) {

                        // The rationale branch re-asks in the app. The else branch relies on the
                        // settings screen because a new request would not show the system prompt.
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        300);

                            }
                        });

                    } else {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);

                            }
                        });
                    }



                }

                break;


            // Same as case 300 apart from the code, which decides which case receives the retry's
            // answer.
            case 301:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.CAMERA)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        301);

                            }
                        });

                    } else {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);

                            }
                        });
                    }
                }

                break;


            // Cases 201 to 206 differ only in the contact slot. The permission code minus 200
            // gives both the picker request code and the slot passed to showAddContactDialog, for
            // example 204 to 4.
            case 201:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                        // setType clears the data URI given to the constructor just above, so the
                        // picker is chosen by the phone-number MIME type alone and returns a phone
                        // row. The same holds for every contact picker below.
                        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent, 1);

                    } catch (NullPointerException e) {
                    }

                } else {

                    // Only SEND_SMS decides between re-asking and the fallback dialog, although
                    // four permissions were requested. If SEND_SMS was granted but another was
                    // denied, this returns false and the fallback runs.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        201);

                            }
                        });

                    } else {

                        // The slot number must match the picker request code used on grant, so
                        // both paths refer to the same contact slot.
                        showAddContactDialog(1);

                    }

                }

                break;


            case 202:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        Intent contactPickerIntent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent2.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent2, 2);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        202);

                            }
                        });

                    } else {

                        showAddContactDialog(2);

                    }

                }

                break;


            case 203:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent3.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent3, 3);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        203);

                            }
                        });

                    } else {

                        showAddContactDialog(3);

                    }

                }

                break;


            case 204:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent4 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent4.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent4, 4);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        204);

                            }
                        });

                    } else {

                        showAddContactDialog(4);

                    }

                }

                break;


            case 205:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent5 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent5.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent5, 5);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        205);

                            }
                        });

                    } else {

                        showAddContactDialog(5);

                    }

                }

                break;


            case 206:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent6 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent6.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent6, 6);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        206);

                            }
                        });

                    } else {

                        showAddContactDialog(6);

                    }

                }

                break;


            // Cases 1001 to 1003 cover safety services and use the permission request code itself
            // as the picker request code.
            case 1001:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent7 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent7.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent7, 1001);


                    } catch (NullPointerException e) {

                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your safety services", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        1001);

                            }
                        });

                    } else {

                        showAddContactDialog(1001);

                    }

                }

                break;


            case 1002:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent8 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent8.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent8, 1002);


                    } catch (NullPointerException e) {

                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your safety services", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        1002);

                            }
                        });

                    } else {

                        showAddContactDialog(1002);

                    }

                }

                break;


            case 1003:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent9 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent9.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent9, 1003);


                    } catch (NullPointerException e) {

                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your safety services", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        1003);

                            }
                        });

                    } else {

                        showAddContactDialog(1003);

                    }

                }

                break;


            // The retry keeps 2011 so a second answer returns here. On grant, though, the picker
            // uses request code 1 and the fallback uses slot 1, the same as case 201, so the
            // result is handled as slot one.
            case 2011:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        Intent contactPickerIntent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                        contactPickerIntent2.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent2, 1);

                    } catch (NullPointerException e) {

                    }

                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        2011);

                            }
                        });

                    } else {

                        showAddContactDialog(1);

                    }

                }

                break;


        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just creation. onStop detaches the listeners, so returning to
        // the activity builds the list again.
        setupMySubsList();

    }



    int maxContacts = 10;
    LinearLayout contactsLayout;
    LinearLayout emergencyLayout;
    LinearLayout bottomLayout;
    String currentUserId;
    String pendingText;
    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    ImageView statusIcon;



    /**
     * Single-action hook passed to showSingleActionDialog. Each use either re-requests a
     * permission or opens this app's settings.
     */
    interface ActionCallback {
        void onAction();
    }



    @Override
    protected void onStop() {
        super.onStop();

        // A listener is removed only when both the query and its listener exist. If either is
        // null, that pair is skipped and the other pair is still checked.
        if (alertQuery != null && databaseRef != null) {
            alertQuery.removeEventListener(databaseRef);

            Log.i("RemoveListener_1","listener1");
        }

        if (contactsQuery != null && contactsDbRef != null) {
            contactsQuery.removeEventListener(contactsDbRef);

            Log.i("RemoveListener_2","listener2");
        }

    }

    /**
     * Kept apart from the capture code 1704 so that onActivityResult can tell a picked video from
     * a recorded one.
     */
    int videoPickRequestCode = 1705;
}
