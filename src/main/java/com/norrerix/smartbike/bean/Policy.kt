/*
 * Holds an insured vehicle's policy as read from JSON: vehicle identifiers, owner details,
 * coverage dates and amounts. Every property is nullable, so keys absent from the payload arrive
 * as null and callers must check them before use.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

/**
 * Several Kotlin names differ from their JSON keys, such as carModel reading carType; the
 * SerializedName strings, not the property names, must match the payload.
 */
data class Policy(
        @SerializedName("machineNo")
        val machineNo: String?,
        @SerializedName("carBrand")
        val carBrand: String?,
        @SerializedName("carType")
        val carModel: String?,
        @SerializedName("eleMachine")
        val dynamoNO: String?,
        @SerializedName("ownerName")
        val name: String?,
        @SerializedName("ownerIdCard")
        val idCard: String?,
        @SerializedName("ownerPhone")
        val phone: String?,
        @SerializedName("carNum")
        val carNO: String?,
        @SerializedName("frameNum")
        val frameNO: String?,
        @SerializedName("ownerAddress")
        val masterAddress: String?,
        @SerializedName("carColor")
        val carColor: String?,
        @SerializedName("effetiveDate")
        val insuranceValidTime: String?,
        @SerializedName("expirationDate")
        val insuranceExpireTime: String?,
        @SerializedName("carAmount")
        val carFee: Double?,
        @SerializedName("policyAmount")
        val policyFee: Double?,
        @SerializedName("policyNO")
        val policyNO: String?,
        @SerializedName("remark")
        val remark: String?)
