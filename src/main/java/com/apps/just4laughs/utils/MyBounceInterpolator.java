/*
 * Maps animation time to 1 - e^(-t/amplitude)·cos(frequency·t), which is 0 at t=0, overshoots and
 * settles toward 1; amplitude sets the decay and frequency sets the bounces.
 */
package com.apps.just4laughs.utils;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    double mAmplitude = 1;
    double mFrequency = 8;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
