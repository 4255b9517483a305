// Stand-in for SVGAPlayer (not served here): a renderer. decodeFromAssets completes (on the main
// thread) when the asset exists and fails otherwise; decodeFromURL fails (nothing is downloaded).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class SVGAParser {
    private static final SVGAParser SHARED = new SVGAParser();
    private Context context;

    public SVGAParser() {
    }

    public SVGAParser(Context context) {
        init(context);
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    /** Keeps context as given: an activity may hand itself in before it is attached. */
    public void init(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        boolean found = false;
        try (InputStream in = context.getAssets().open(name)) {
            found = true;
        } catch (Exception ignored) {
        }
        done(found, callback);
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        done(false, callback);
    }

    private static void done(boolean ok, ParseCompletion callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.onComplete(new SVGAVideoEntity());
            else callback.onError();
        });
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
