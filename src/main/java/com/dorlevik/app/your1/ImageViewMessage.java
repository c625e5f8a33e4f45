package com.dorlevik.app.your1;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class ImageViewMessage extends AppCompatActivity {

    ImageView messageImage;
    Button backButton;

    String imageUrl;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_message);

        messageImage = findViewById(R.id.messagePhoto);
        backButton = findViewById(R.id.backBtn);

        // The launching intent must carry extras with "ImageURL". Without extras, the next line
        // throws.
        Bundle b = getIntent().getExtras();

        imageUrl = b.getString("ImageURL");
        b.getString("visit_user_id");
        b.getString("visit_user_name");
        b.getString("visit_image");

        Picasso.get().load(imageUrl).into(messageImage);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Short haptic tick before closing. vibrate swallows all errors, so closing never
                // depends on it.
                vibrate();
                finish();
            }
        });
    }

    public void vibrate() {

        try {

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            //deprecated in API 26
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
}
