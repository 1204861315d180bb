/*
 * Maps animation progress to a damped cosine that overshoots 1 and settles back toward it, giving
 * a bounce.
 */
package download.free4kwallpaper.homelockpage.ui;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    //-----------------------------------------------------------------------
    //Bounce Animation
    //-----------------------------------------------------------------------
    private double mAmplitude = 1;
    private double mFrequency = 10;


    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * Computes 1 - e^(-t/amplitude)·cos(frequency·t), so t=0 gives 0, while amplitude 1, frequency
     * 10, t=1 gives about 1.31.
     */
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
