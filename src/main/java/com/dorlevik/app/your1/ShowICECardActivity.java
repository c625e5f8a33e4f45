/*
 * Shows the locally saved ICE card: personal details, medical data, six emergency numbers and a
 * profile picture. All of it is read from the "My_numbers" preferences and written into the views
 * once, in onCreate. The saved language is applied and the bars are blackened before the layout is
 * inflated, and initViews must run before any field is filled. Empty values show as a dash. The
 * same values are also joined into one comma-separated string that is only written to the log. The
 * window flags let the card appear over the lock screen.
 */
package com.dorlevik.app.your1;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

public class ShowICECardActivity extends AppCompatActivity {

    Button backButton;
    ImageView profileImage;
    /**
     * Display-only fields: they are filled once in onCreate, and nothing in this class writes
     * their contents back to preferences.
     */
    EditText yourNameField, iceAgeField, bloodGroupField, heightField, weightField, allergiesField, phoneField;
     TextView contact1View,contact2View,contact3View,contact4View,contact5View,contact6View;
     /**
      * Loaded from "currentUserID" in onCreate, initViews and logQrCodeString; only
      * logQrCodeString uses it.
      */
     String currentUserId;

    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags put the activity on top of the keyguard, dismiss a non-secure keyguard, wake
        // the screen and keep it on while the card is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The locale must be set before setContentView so that strings inflated from the layout
        // come from the saved language.
        applySavedLanguage();
        setBlackSystemBars();
        setContentView(R.layout.activity_show_icecard);

       // Must come before the fill-in code below, which dereferences every view field it sets.
       initViews();



        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId= prefs.getString("currentUserID","");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowICECardActivity.this.finish();


            }
        });

        String yourname1= prefs.getString("yourName","");
        // A missing key and an empty saved value both come back as "" because of the default, so
        // both show " - ".
        if(yourname1.equals("")){
            yourNameField.setText(" - ");
        }
        else{
            yourNameField.setText(yourname1);
        }

        String iceage1= prefs.getString("iceAge","");
        if(iceage1.equals("")){
            iceAgeField.setText(" - ");
        }
        else{
            iceAgeField.setText(iceage1);
        }
        String icebloodGroup37= prefs.getString("iceBloodGroup","");
        if(icebloodGroup37.equals("")){
            bloodGroupField.setText(" - ");
        }
        else{
            bloodGroupField.setText(icebloodGroup37);
        }
        String iceheight1= prefs.getString("iceHeight","");
        // The unit defaults to "cm" when none was saved and is appended only when a height exists,
        // e.g. "175" becomes "175 cm"; weight below works the same way with "kg".
        String iceheightUnit= prefs.getString("iceHeightUnit","cm");
        if(iceheight1.equals("")){
            heightField.setText(" - ");
        }
        else{
            heightField.setText(iceheight1+ " "+iceheightUnit);
        }
        String iceweight1= prefs.getString("iceWeight","");
        String iceweightUnit= prefs.getString("iceWeightUnit","kg");
        if(iceweight1.equals("")){
            weightField.setText(" - ");
        }
        else{
            weightField.setText(iceweight1+ " "+iceweightUnit);
        }
        String iceallergies1= prefs.getString("iceAllergies1","");
        if(iceallergies1.equals("")){
            // Allergies, phone and the contacts use a bare "-", unlike the spaced " - " of the
            // fields above.
            allergiesField.setText("-");
        }
        else{
            allergiesField.setText(iceallergies1);
        }
        String icephoneNum1= prefs.getString("icePhoneNum","");
        if(icephoneNum1.equals("")){
            phoneField.setText("-");
        }
        else{
            phoneField.setText(icephoneNum1);
        }

        // The keys are offset from the views: contact1View shows autoSave, contact2View shows
        // autoSave1, and so on up to contact6View showing autoSave5.
        String number1= prefs.getString("autoSave","");
        String number2= prefs.getString("autoSave1","");
        String number3= prefs.getString("autoSave2","");
        String number4= prefs.getString("autoSave3","");
        String number5= prefs.getString("autoSave4","");
        String number6= prefs.getString("autoSave5","");

        String name1= prefs.getString("autoName1","");
        String name2= prefs.getString("autoName2","");
        String name3= prefs.getString("autoName3","");
        String name4= prefs.getString("autoName4","");
        String name5= prefs.getString("autoName5","");
        String name6= prefs.getString("autoName6","");


        if (number1.equals("")){
            contact1View.setText("-");
        }
        else{
            contact1View.setText(number1);
        }


        if (number2.equals("")){
        contact2View.setText("-");
        }
        else{
            contact2View.setText(number2);
        }

        if (number3.equals("")){
            contact3View.setText("-");
        }
        else{
            contact3View.setText(number3);
        }


        if (number4.equals("")){
            contact4View.setText("-");
        }
        else{
            contact4View.setText(number4);
        }


        if (number5.equals("")){
            contact5View.setText("-");
        }
        else{
            contact5View.setText(number5);
        }


        if (number6.equals("")){
            contact6View.setText("-");
        }
        else{
            contact6View.setText(number6);
        }

        // Only builds and logs the combined string; nothing on screen changes.
        logQrCodeString();





        // The "profileImage" key takes precedence and is shown as a local URI. "profileImage1" is
        // loaded through Picasso only when the first key is empty, and when both are empty the
        // layout's own image stays.
        String profileImageUri= prefs.getString("profileImage","");
        if (profileImageUri.equals("")){
            String profileImg37= prefs.getString("profileImage1","");
            if (!profileImg37.equals("")){
                String photo37= prefs.getString("profileImage1","");
                RequestCreator creator = Picasso
                        .get()
                        .load(photo37);
                // The placeholder is shown until Picasso's load finishes.
                creator.placeholder(R.drawable.fakeuser);
                creator.into(profileImage);
            }

        }else{
            try{
                String photo37= prefs.getString("profileImage","");
                Log.i("HELLO_",photo37);
                Uri myUri = Uri.parse(photo37);
                // Any exception from parsing or loading the URI is swallowed, leaving whatever
                // image the view already had.
                profileImage.setImageURI(myUri);
            }
            catch(Exception e){}
        }



    }




    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is set.
     * It also reloads prefs and currentUserId.
     */
    public void initViews(){
        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId= prefs.getString("currentUserID","");

        backButton = findViewById(R.id.backBtn);
        ImageView qrcodeIV = findViewById(R.id.qrcodeIV);
        profileImage = findViewById(R.id.profileImage);
        yourNameField = findViewById(R.id.yourName);
        iceAgeField = findViewById(R.id.iceAge);
        bloodGroupField = findViewById(R.id.iceBloodGroup);
        heightField = findViewById(R.id.iceHeight);
        weightField = findViewById(R.id.iceWeight);
        allergiesField = findViewById(R.id.iceAllergies1);
        phoneField = findViewById(R.id.icePhoneNum);
        contact1View = findViewById(R.id.iceContact1);
        contact2View = findViewById(R.id.iceContact2);
        contact3View = findViewById(R.id.iceContact3);
        contact4View = findViewById(R.id.iceContact4);
        contact5View = findViewById(R.id.iceContact5);
        contact6View = findViewById(R.id.iceContact6);



    }



    /**
     * Reads "My_Lang" from the "Settings" preferences, defaulting to "en", and applies it through
     * setLanguage, which writes the same code back.
     */
    public void applySavedLanguage() {
        SharedPreferences preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = preferences.getString("My_Lang", "en");
        setLanguage(language);
    }
    /**
     * Sets the JVM default locale and this context's resources to langCode, then stores the code
     * as "My_Lang" in "Settings", where applySavedLanguage reads it.
     */
    public void setLanguage(String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics()
        );

        // Save the language to SharedPreferences
        SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", langCode);
        editor.apply();
    }

    /**
     * Joins fourteen values in a fixed order, each followed by a comma: user id, name, phone,
     * height with unit, weight with unit, age, blood group, allergies, then the six emergency
     * numbers. It ends the string with " end"; the result is only logged.
     */
    public void logQrCodeString(){
        String name = prefs.getString("yourName","");
         String mobile= prefs.getString("icePhoneNum","");

        String height= prefs.getString("iceHeight","");
        String weight= prefs.getString("iceWeight","");

         String age= prefs.getString("iceAge","");
         String bloodG= prefs.getString("iceBloodGroup","");
        String allergies= prefs.getString("iceAllergies1","");

         String adNum1= prefs.getString("autoSave","");
         String adNum2= prefs.getString("autoSave1","");
         String adNum3= prefs.getString("autoSave2","");
         String adNum4= prefs.getString("autoSave3","");
         String adNum5= prefs.getString("autoSave4","");
         String adNum6= prefs.getString("autoSave5","");

        String heightUnit= prefs.getString("iceHeightUnit","cm");
        String weightUnit= prefs.getString("iceWeightUnit","kg");

        currentUserId= prefs.getString("currentUserID","");


        String qrcodestr= "";

        // With user id "u1" and nothing else saved, this part is "u1,,, cm, kg,": the units still
        // appear after the empty height and weight.
        String mainStr= currentUserId + ","+ name + ","+ mobile+ ","+ height + " " + heightUnit  + ","+ weight+ " "+ weightUnit +",";
        String euroCard= age+ "," + bloodG + "," + allergies+ ",";
        String emergencyContacts= adNum1+ "," + adNum2 + "," + adNum3 + ",";
        String emergencyContacts2= adNum4+ "," + adNum5 + "," + adNum6 + ", end";


        // For that same example the whole string is "u1,,, cm, kg,,,,,,,,,, end". A comma inside
        // any saved value adds an extra field when the string is split on commas.
        qrcodestr= mainStr + euroCard + emergencyContacts + emergencyContacts2;
        Log.i("QRCODE_Str",qrcodestr);


    }



    /**
     * Runs only on API 21 and up, where the bar colors can be set; any exception is ignored and
     * the bars keep the theme's colors.
     */
    public void setBlackSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#000000"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            }catch (Exception e){}
        }
    }
}
