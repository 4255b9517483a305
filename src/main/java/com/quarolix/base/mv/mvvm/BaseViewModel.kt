package com.quarolix.base.mv.mvvm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel : ViewModel(), CoroutineScope {
    // Shared by every coroutine launched in this scope so recycle() can cancel them
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * After this the job stays cancelled, so coroutines launched in this scope afterwards never
     * run.
     */
    open fun recycle() {
        coroutineContext.cancel()
        cancel()
    }
}
