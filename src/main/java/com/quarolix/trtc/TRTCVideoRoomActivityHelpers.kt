/*
 * Maps call-screen names onto helper classes and adds three factory functions.
 * TrtcuserInstanceHandler has two names, UserClickCallback and TrtcuserInstanceListener, so both
 * are one type.
 */
package com.quarolix.trtc

/* The names TRTCVideoRoomActivity and its helpers use for the helper classes of this package. */

internal typealias VideoHeadClickListener = InitEventAndDataClickListener
internal typealias CameraMicPermissionCallback = InitEventAndDataStarter
typealias DrawOverlayCallback = PermissionCallback
internal typealias CallHangupListener = HangupConfirmListener
internal typealias ShortCallHangupListener = TimerHangupListener
internal typealias StopCallSuccess = HangupEndHandler
internal typealias ForceHangupCallback = ForceHangupHandler
typealias HasBeforeVideoCallback = StartLocalPreviewCallback
typealias VideoEndClickCallback = ShowTRTCVideoEndCallback
typealias UserClickCallback = TrtcuserInstanceHandler
typealias TrtcuserInstanceListener = TrtcuserInstanceHandler

/**
 * Each factory only builds its class around the given handler; the three factories differ only in
 * which class they construct.
 */
fun giftSendCallback(handler: TrtcuserInstanceListener) = SendGiftCallback(handler)
fun giftPanelCallback(handler: TrtcuserInstanceListener) = SendGirlGiftCallback(handler)
fun attentionCallback(handler: TrtcuserInstanceListener) = FocusCallback(handler)
