// Stand-in for Tencent TRTC (not served here): call statistics (the stand-in reports none).
package com.tencent.trtc;

public class TRTCStatistics {
}
