/*
 * Names one device capability, with value equality on code and name so lists of functions can be
 * compared or deduplicated.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MachineFunction: Serializable {

    /**
     * fcode : hello
     */

    @SerializedName("name")
    var name: String? = null
    @SerializedName("fcode")
    var code: String? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class match is exact, so a subclass instance never equals a MachineFunction.
        if (other == null || javaClass != other.javaClass) return false

        val that = other as MachineFunction

        if (code != that.code) return false
        return name == that.name

    }

    /**
     * Null fields hash as 0: code null and name null give 31*0+0 = 0. Both fields are var, so
     * changing one moves the hash of an object already in a hash-based set or map.
     */
    override fun hashCode(): Int {
        var result = if (code != null) code!!.hashCode() else 0
        result = 31 * result + if (name != null) name!!.hashCode() else 0
        return result
    }
}
