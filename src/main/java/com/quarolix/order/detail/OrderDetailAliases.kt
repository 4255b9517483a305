package com.quarolix.order.detail

// Names the detail helpers use for classes that exist here under other names.
typealias InitEventHandler = OrderMainButtonClickListener
