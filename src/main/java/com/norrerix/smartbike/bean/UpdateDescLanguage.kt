/*
 * Maps one language element: its value attribute becomes language, and its repeated inline d
 * children become desc, so two d elements give a list of two strings.
 */
package com.norrerix.smartbike.bean

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "language", strict = false)
class UpdateDescLanguage {

    @field:Attribute(name = "value")
    var language: String? = null

    @field:ElementList(entry = "d", inline = true)
    var desc: List<String>? = null

    override fun toString(): String {
        return "UpdateDescLanguage(desc=$desc, language=$language)"
    }
}
