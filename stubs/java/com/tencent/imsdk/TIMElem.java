// Stand-in for the Tencent IM SDK (old TIM API, not served here): base of message elements.
package com.tencent.imsdk;

public class TIMElem {
}
