package com.quarolix.order.create

/** ShowEt2Action's owner: the et2 label click; parent.parent.parent leads to the fragment. */
internal typealias EtShowOwner = Et2LabelClickListener

internal val Et2LabelClickListener.parent get() = poiCallback
internal val PoiSelectedCallback.parent get() = observer
internal val ThemeListObserver.parent get() = fragment
