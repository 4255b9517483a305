package com.quarolix.order.detail

// Names the detail helpers use for classes that exist here under other names.
typealias InitEventHandler = OrderDetailFragmentInitEvent8
typealias OrderDetailInitEvent8 = OrderDetailFragmentInitEvent8
typealias OrderDetailInitEvent17 = OrderDetailFragmentInitEvent8
typealias OrderDetailFragmentInitRecycleView1 = VideoItemChildClickListener
