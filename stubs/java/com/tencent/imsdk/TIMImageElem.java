// Stand-in for the Tencent IM SDK (old TIM API, not served here): image element (local file path).
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {
    private String path = "";

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }
}
