/*
 * Outcome of one payment: a success flag and a user-facing message.
 */
package com.norrerix.smartbike.pay.bean

data class PayResult(val success:Boolean, val message:String?)
