// Stand-in for the Megvii MegLive SDK (not served here): the colour-flash liveness screen, with the
// hooks its animation listeners (the project's AnimationEndListener and StepEndListener) call. The
// stand-in never runs detection: the screen closes as soon as it opens.
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;
import android.os.Bundle;

public class FmpColorfulActivity extends Activity {
    int animationEndCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    static void access$19000(FmpColorfulActivity activity, String tip) {
        activity.setTitle(tip);
    }

    static void access$20900(FmpColorfulActivity activity) {
    }

    static void access$21000(FmpColorfulActivity activity) {
    }

    static void access$21300(FmpColorfulActivity activity) {
    }
}
