// Stand-in for WaveLoadingView (me.itangqi, not served as a usable artifact): a circle filled from the bottom to the
// progress value, with a border and a centre title; the wave itself is not animated.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's WaveLoadingView, this stub offers only the CIRCLE shape and ignores the
 * amplitude ratio and animation duration it stores; startAnimation() only redraws, and onDraw
 * paints a flat fill rising from the circle's bottom, for example half the diameter at progress
 * 50.
 */
public class WaveLoadingView extends View {

    public enum ShapeType { CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private String centerTitle = "";
    private int centerTitleColor, progressValue, amplitudeRatio, waveColor, borderColor, animDuration;
    private float borderWidth;

    public WaveLoadingView(Context context) {
        super(context);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) { this.shapeType = shapeType; invalidate(); }
    public void setCenterTitle(String title) { centerTitle = title; invalidate(); }
    public String getCenterTitle() { return centerTitle; }
    public void setCenterTitleColor(int color) { centerTitleColor = color; invalidate(); }
    public void setProgressValue(int progress) { progressValue = progress; invalidate(); }
    public int getProgressValue() { return progressValue; }
    public void setBorderWidth(float width) { borderWidth = width; invalidate(); }
    public void setAmplitudeRatio(int ratio) { amplitudeRatio = ratio; }
    public void setWaveColor(int color) { waveColor = color; invalidate(); }
    public void setBorderColor(int color) { borderColor = color; invalidate(); }
    public void setAnimDuration(int duration) { animDuration = duration; }
    public void startAnimation() { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - borderWidth / 2;
        if (r <= 0) return;
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(waveColor);
        canvas.drawRect(0, cy + r - 2 * r * progressValue / 100f, getWidth(), getHeight(), paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerTitleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 3);
        canvas.drawText(centerTitle, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
