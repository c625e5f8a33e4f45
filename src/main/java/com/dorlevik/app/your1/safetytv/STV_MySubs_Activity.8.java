package com.dorlevik.app.your1.safetytv;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Emergency screen: the central button toggles the alert state, and the tiles open other screens.
 * Location and Google API client callbacks are implemented here too.
 */
public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    Uri photoUri;
    Button actionButton;
    ImageView backImage, statusIcon;

    TextView statusText,backText;

    LinearLayout contactsLayout, buttonLayout, bottomLayout, layoutTwo, emergencyLayout;

    ValueEventListener databaseRef;

    DatabaseReference alertDatabaseRef,alertDatabaseRef2;

    String alertTextC, resultText,emergencyName, countryName;

    static SharedPreferences prefs;

    interface ConfirmListener { void onConfirm(); void onCancel(); }

    GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Show over the lock screen and keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // When the keyboard opens, the window pans instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setupWindowColors();
        // The layout must be set before setupViews, and the view fields must be set before the
        // listeners below are attached to them.
        setContentView(R.layout.activity_s_t_v__my_subs_);
        setupViews();

        requestLocationSettings();
        // The client is built only when the field is still null, so an existing client is not
        // replaced.
        if (googleApiClient == null) { buildApiClient(); }
        startLocationUpdates();

        buttonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                // This check runs before the state is read, so no alert is sent and no stop prompt
                // appears while no contact is saved.
                if (checkAutoSavesEmpty()) { promptAddContact(); return; }

                // A missing key reads as "false", so the first press sends an alert. Any stored
                // value other than exactly "false" counts as active. prefs is static and must be
                // assigned before the first click.
                String state = prefs.getString("emergencyactive","false");

                if (state.equals("false")) { sendEmergencyAlert(); }
                else
                {
                    // Ending an emergency needs confirmation. Cancel leaves the state unchanged.
                    showDoubleActionDialog("Stop Emergency?","Your emergency contacts would be informed that you are safe",
                            "Yes", "red","No","default", new ConfirmListener() { public void onConfirm() { markSafe(); }
                                public void onCancel() {} });
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                // Unlike buttonLayout, this button does not read the stored state first. It always
                // offers to stop the emergency.
                showDoubleActionDialog("Stop Emergency?","Your emergency contacts would be informed that you are safe",
                        "Yes", "red","No","default", new ConfirmListener() { public void onConfirm() { markSafe(); }
                            public void onCancel() {} });
            }
        });

        contactsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                // The three tiles differ only in the tabTo extra. Each one is blocked until a
                // contact exists.
                if (checkAutoSavesEmpty()) { promptAddContact(); }
                else
                {
                    Intent Inch = new Intent(STV_MySubs_Activity.this, Activity_OneView_BlackBg.class);
                    Inch.putExtra("tabTo","tools");
                    startActivity(Inch);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                if (checkAutoSavesEmpty()) { promptAddContact(); }
                else
                {
                    Intent Inch = new Intent(STV_MySubs_Activity.this, Activity_OneView_BlackBg.class);
                    Inch.putExtra("tabTo","caller");
                    startActivity(Inch);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        layoutTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                if (checkAutoSavesEmpty()) { promptAddContact(); }
                else
                {
                    Intent Inch = new Intent(STV_MySubs_Activity.this, Activity_OneView_BlackBg.class);
                    Inch.putExtra("tabTo","messenger");
                    startActivity(Inch);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        emergencyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                // finish() is not called, so this activity stays on the back stack beneath the
                // home screen.
                startActivity(new Intent(STV_MySubs_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                startActivity(new Intent(STV_MySubs_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        backText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                startActivity(new Intent(STV_MySubs_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
