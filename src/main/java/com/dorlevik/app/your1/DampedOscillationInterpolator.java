/*
 * Maps animation progress t to 1 - e^(-t/decay)·cos(frequency·t). At t = 0 this gives 1 - 1·1 = 0.
 * After that it swings around 1, and the swings shrink by the factor e^(-t/decay).
 */
package com.dorlevik.app.your1;

import android.view.animation.Interpolator;

class DampedOscillationInterpolator implements Interpolator {
    private double decay = 1;
    private double frequency = 10;

    DampedOscillationInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        double result = Math.pow(Math.E, -input / decay) * -1.0 * Math
                .cos(frequency * input) + 1;
        return (float)result;
    }
}
