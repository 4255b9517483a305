// Stand-in for the Megvii ID-card OCR SDK (not served here): detection options.
package com.megvii.faceidiol.sdk.manager;

public class UserDetectConfig {
    public int screenDirection, captureImage;
}
