/*
 * Holds two nullable integer values, both defaulting to zero.
 */
package com.quarolix.base.bean.sms

data class SMSAnonymous(
        var action_interval: Int? = 0,

        var ttl: Int? = 0
)
