// Stand-in for MobTech SecVerify (not served here): the look of the authorization page, which the
// stand-in never shows.
package com.mob.secverify.datatype;

public class UiSettings {
    public static class Builder {
        /**
         * Every setter here ignores its argument and returns the same builder, so build yields an
         * empty UiSettings carrying none of these choices, unlike SecVerify, whose builder keeps
         * them for the authorization page it draws.
         */
        public Builder setImmersiveTheme(boolean v) { return this; }
        public Builder setBackgroundImgId(int v) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setNavCloseImgHidden(boolean v) { return this; }
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setNumberColorId(int v) { return this; }
        public Builder setNumberSizeId(int v) { return this; }
        public Builder setNumberOffsetY(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setSloganTextColor(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setLoginBtnImgId(int v) { return this; }
        public Builder setLoginBtnTextId(String v) { return this; }
        public Builder setLoginBtnTextColorId(int v) { return this; }
        public Builder setLoginBtnTextSize(int v) { return this; }
        public Builder setLoginBtnHeight(int v) { return this; }
        public Builder setLoginBtnOffsetY(int v) { return this; }
        public Builder setSwitchAccText(String v) { return this; }
        public Builder setSwitchAccOffsetY(int v) { return this; }
        public Builder setSwitchAccColorId(int v) { return this; }
        public Builder setSwitchAccTextSize(int v) { return this; }
        public Builder setAgreementHidden(boolean v) { return this; }
        public Builder setAgreementBaseTextColorId(int v) { return this; }
        public Builder setAgreementColorId(int v) { return this; }
        public Builder setCusAgreementNameId1(String v) { return this; }
        public Builder setCusAgreementColor1(int v) { return this; }
        public Builder setCusAgreementUrl1(String v) { return this; }
        public Builder setAgreementTextAnd1(String v) { return this; }
        public Builder setCusAgreementNameId2(String v) { return this; }
        public Builder setCusAgreementColor2(int v) { return this; }
        public Builder setCusAgreementUrl2(String v) { return this; }
        public Builder setAgreementTextAnd2(String v) { return this; }
        public Builder setAgreementUncheckHintType(int v) { return this; }
        public Builder setAgreementOffsetBottomY(int v) { return this; }

        public UiSettings build() {
            return new UiSettings();
        }
    }
}
