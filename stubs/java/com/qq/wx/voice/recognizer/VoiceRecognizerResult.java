// Stand-in for WeChat voice recognition (not served here): recognized text.
package com.qq.wx.voice.recognizer;

public class VoiceRecognizerResult {
    public String text;
    public boolean isEnd;
}
