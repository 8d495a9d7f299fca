// Stand-in for the Apollo event bus's ApolloBinder (com.lsxiao.apollo.core.contract): the handle of one bound object.
package com.lsxiao.apollo.core.contract

interface ApolloBinder {
    val isUnbind: Boolean

    fun unbind()
}
