// Stand-in for the Megvii ID-card OCR SDK (not served here).
package com.megvii.faceidiol.sdk.manager;

public interface IDCardDetectListener {
    void onIdCardDetectFinish(IDCardResult result);
}
