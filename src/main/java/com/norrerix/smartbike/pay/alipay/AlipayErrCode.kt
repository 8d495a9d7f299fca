/*
 * These are Ints while PayResult.resultStatus is a String, so convert it before comparing.
 */
package com.norrerix.smartbike.pay.alipay

/**
 * Alipay's resultStatus codes.
 */
object AlipayErrCode {
    const val ERR_PAY_SUCCESS = 9000
    const val ERR_PAY_HANDLING = 8000
    const val ERR_PAY_FAILED = 4000
    const val ERR_PAY_USER_CANCEL = 6001
    const val ERR_PAY_NETWORK = 6002
}
