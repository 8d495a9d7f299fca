/*
 * Maps an XML update element whose inline language children become a list of UpdateDescLanguage;
 * other elements are ignored because strict is false.
 */
package com.norrerix.smartbike.bean

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "update", strict = false)
class UpdateDesc {

    @field:ElementList(entry = "language", inline = true)
    var desc: List<UpdateDescLanguage>? = null

    override fun toString(): String {
        return "UpdateDesc(desc=$desc)"
    }
}
