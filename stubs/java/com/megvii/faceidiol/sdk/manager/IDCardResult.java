// Stand-in for the Megvii ID-card OCR SDK (not served here): a detection result; the stand-in's
// results are failures, without card info.
package com.megvii.faceidiol.sdk.manager;

public class IDCardResult {
    public final int resultCode;
    public final String resultMessage;
    public IDCardInfo idCardInfo;

    public IDCardResult(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    @Override
    public String toString() {
        return resultCode + " " + resultMessage;
    }

    public static class IDCardInfo {
        public Legality frontsideLegality, backsideLegality;
        public byte[] imageFrontside;
        public int frontsideCompleteness;
        public Text name, gender, nationality, birthYear, birthMonth, birthDay, idcardNumber, address,
                validDateStart, validDateEnd, issuedBy;
    }

    public static class Legality {
        public float idPhoto, idPhotoThreshold;
    }

    public static class Text {
        public String text;
    }
}
