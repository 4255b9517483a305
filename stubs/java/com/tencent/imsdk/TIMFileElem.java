// Stand-in for the Tencent IM SDK (old TIM API, not served here): file element.
package com.tencent.imsdk;

public class TIMFileElem extends TIMElem {
    private String path = "", fileName = "";

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }
}
