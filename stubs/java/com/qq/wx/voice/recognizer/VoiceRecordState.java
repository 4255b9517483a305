// Stand-in for WeChat voice recognition (not served here).
package com.qq.wx.voice.recognizer;

public enum VoiceRecordState {
    Start, Recording, Complete, Canceling, Canceled
}
