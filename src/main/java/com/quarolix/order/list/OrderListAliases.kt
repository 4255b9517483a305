/*
 * Each alias here is the same type as its target, not a subclass or a wrapper, so values pass
 * freely between the two names. Renaming a target class means updating its alias in this file.
 */
package com.quarolix.order.list

// Names the list helpers use for classes that exist here under other names.
typealias OrderChildClickListener = OrderListItemChildClickListener
/**
 * OrderListEventHandler and InitEventLambda have the same target as the alias above it, so all
 * three names are one interchangeable type.
 */
typealias OrderListEventHandler = OrderListItemChildClickListener
typealias InitEventLambda = OrderListItemChildClickListener
typealias AcceptOrderSuccess = OrderListAcceptCallback
/**
 * Aliases marked internal can be used only inside this module; the unmarked ones are public.
 */
internal typealias AcceptOrderFailure = HideLoadingOnSuccess
internal typealias GrabOrderCallBack = ApplyCallBack
internal typealias ImmediatelyPaySuccess = StartPayActivity
internal typealias ImmediatelyPayFailure = HideLoadingOnPaySure
internal typealias RequestLocationGranted = StartLocationForSign
internal typealias RequestLocationDenied = ShowLocationPermissionDialog
internal typealias CompleteConfirmClick = CompleteOrderClickListener
typealias EvaluationCallback = OrderEvaluateCallback
typealias VideoCallCancelClick = OrderListCameraClick
typealias CameraAndMicGranted = OrderListOtherCall
typealias CancelOrderCallBack = OrderListCancelError
typealias ReenableViewRunnable = ReEnableViewRunnable
internal typealias ResetTagTask = ViewTagRunnable
typealias JoinClickListener = SelectClickListener
typealias VipClickListener = HtmlClickListener
typealias SubmitClickListener = ConfirmClickListener
internal typealias ConfirmCallClickListener = ConfirmOrderSuccessClickListener
internal typealias CameraMicGrantedAction = AutoCallVideoAction
typealias ChildClickListener = RecyclerItemChildClickListener
typealias NextClickListener = FootViewClickListener
typealias ButtonPostAction = HookButtonClickRunnable
