// Stand-in for the Tencent IM SDK (old TIM API, not served here): video element (local video and snapshot paths).
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
    private String videoPath = "", snapshotPath = "";
    private long duration;
    private int width, height;

    public String getVideoPath() { return videoPath; }

    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }

    public String getSnapshotPath() { return snapshotPath; }

    public void setSnapshotPath(String snapshotPath) { this.snapshotPath = snapshotPath; }

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }
}
