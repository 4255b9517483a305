// Stand-in for the Tencent IM SDK (old TIM API, not served here): face (emoji) element.
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    private int index;
    private byte[] data = new byte[0];

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }
}
