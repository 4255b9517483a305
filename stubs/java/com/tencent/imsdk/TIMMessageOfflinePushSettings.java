// Stand-in for the Tencent IM SDK (old TIM API, not served here): offline push settings kept on a message (no push is ever sent).
package com.tencent.imsdk;

import android.net.Uri;

/**
 * Keeps a message's push settings as plain fields, with push enabled by default; nothing here
 * sends a push or checks any value.
 */
public class TIMMessageOfflinePushSettings {
    private boolean enabled = true;
    private String title, descr;
    private byte[] ext;
    private final AndroidSettings androidSettings = new AndroidSettings();
    private final IOSSettings iosSettings = new IOSSettings();

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescr() { return descr; }

    public void setDescr(String descr) { this.descr = descr; }

    public byte[] getExt() { return ext; }

    public void setExt(byte[] ext) { this.ext = ext; }

    public AndroidSettings getAndroidSettings() { return androidSettings; }

    public IOSSettings getIosSettings() { return iosSettings; }

    public static class AndroidSettings {
        private Uri sound;

        public Uri getSound() { return sound; }

        public void setSound(Uri sound) { this.sound = sound; }
    }

    public static class IOSSettings {
        private String sound;

        public String getSound() { return sound; }

        public void setSound(String sound) { this.sound = sound; }
    }
}
