/*
 * Turns a 0–100 seek bar into a capture pixel-rate budget on a logarithmic scale and picks the
 * best of six fixed formats for that budget. Each move updates the description text and the
 * pending width, height and frame rate. Only releasing the bar sends them to
 * CallControls.changeCaptureFormat. Position 0 selects 0x0 at 0 fps and shows the muted text.
 */
package com.dorlevik.app.your1.internetcalling;

import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlevik.app.your1.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.CameraEnumerationAndroid.CaptureFormat;

/**
 * Slider to change capturer format.
 */
public class CaptureQualityListener implements SeekBar.OnSeekBarChangeListener {
    // Candidate capture formats, all at up to 30 fps.
    private final List<CaptureFormat> captureFormats =
            Arrays.asList(new CaptureFormat(1280, 720, 0, 30000),
                    new CaptureFormat(960, 540, 0, 30000), new CaptureFormat(640, 480, 0, 30000),
                    new CaptureFormat(480, 360, 0, 30000), new CaptureFormat(320, 240, 0, 30000),
                    new CaptureFormat(256, 144, 0, 30000));

    // Extract fps from format where range is already multiplied by 1000 to something like 30000.
    private int computeFramerate(double pixelRate, CaptureFormat format) {
        // Gives the fps a format reaches within pixelRate, capped at the format's own maximum (in
        // thousandths of a frame per second) and then divided by 1000. Example: 5.044e9 over
        // 640x480 gives 16419, which is under the 30000 cap, so 16 fps.
        return (int) Math.round(Math.min(format.framerate.max, (int) Math.round(pixelRate / (format.width * format.height))) / 1000.0);
    }

    private TextView descriptionView;
    private CallFragment.CallControls controls;
    private int selectedWidth;
    private int selectedHeight;
    private int selectedFramerate;
    private double maxPixelRate;

    // Formats that both reach at least 15 fps at |maxPixelRate|, or that reach the same fps,
    // are compared by resolution; otherwise the one with the higher fps wins.
    private final Comparator<CaptureFormat> formatComparator = new Comparator<CaptureFormat>() {
        @Override
        public int compare(CaptureFormat a, CaptureFormat b) {
            int aFps = computeFramerate(maxPixelRate, a);
            int bFps = computeFramerate(maxPixelRate, b);

            // Example at maxPixelRate 5.044e9: 640x480 (16 fps) beats 480x360 (29 fps) on
            // resolution because both reach 15, and it beats 960x540 (10 fps) on frame rate.
            if ((aFps >= 15 && bFps >= 15) || (aFps == bFps)) {
                int aResolution = a.width * a.height;
                int bResolution = b.width * b.height;
                return aResolution - bResolution;
            } else {
                return aFps - bFps;
            }
        }
    };

    public CaptureQualityListener(TextView descriptionView, CallFragment.CallControls controls) {
        this.descriptionView = descriptionView;
        this.controls = controls;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        if (progress == 0) {
            selectedWidth = 0;
            selectedHeight = 0;
            selectedFramerate = 0;
            descriptionView.setText(R.string.muted);
            return;
        }

        // Extract max bandwidth (in millipixels / second).
        long maxCaptureBandwidth = java.lang.Long.MIN_VALUE;
        // The largest width × height × max frame rate among the formats: 1280 × 720 × 30000 =
        // 27,648,000,000.
        for (CaptureFormat format : captureFormats) {
            maxCaptureBandwidth = Math.max(maxCaptureBandwidth,
                    (long) format.width * format.height * format.framerate.max);
        }

        // Fraction between 0 and 1.
        double bandwidthFraction = (double) progress / 100.0;
        // Make a log-scale transformation, still between 0 and 1.
        final double kExpConstant = 3.0;
        // Maps 0–1 onto 0–1 along an exponential curve, so low positions give small budgets.
        // Progress 50 gives (e^1.5 − 1)/(e^3 − 1) ≈ 0.182, and progress 100 gives exactly 1.
        bandwidthFraction =
                (Math.exp(kExpConstant * bandwidthFraction) - 1) / (Math.exp(kExpConstant) - 1);
        maxPixelRate = bandwidthFraction * maxCaptureBandwidth;

        // Find most suitable capture format.
        CaptureFormat bestFormat = Collections.max(captureFormats, formatComparator);

        selectedWidth = bestFormat.width;
        selectedHeight = bestFormat.height;
        selectedFramerate = computeFramerate(maxPixelRate, bestFormat);

        descriptionView.setText(String.format(descriptionView.getContext().getString(R.string.format_description), selectedWidth, selectedHeight, selectedFramerate));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the last values set by onProgressChanged; before any change they are all 0.
        controls.changeCaptureFormat(selectedWidth, selectedHeight, selectedFramerate);
    }

}
