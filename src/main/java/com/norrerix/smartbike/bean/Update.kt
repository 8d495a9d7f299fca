/*
 * Describes an app update that Simple XML reads from an update element, passed between Android
 * components as a Parcelable. The root is not strict, so unknown elements are ignored; v and f
 * must be present, while a missing name or u stays null. CREATOR rebuilds instances through the
 * parcel constructor, which reads what writeToParcel wrote.
 */
package com.norrerix.smartbike.bean

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "update", strict = false)
class Update() : Parcelable {

    /**
     * The field: target puts each annotation on the backing field, where Simple XML looks for it.
     */
    @field:Element(name = "v")
    public var version: Int = 0

    /**
     * 版本名称
     */
    @field:Element(name = "name", required = false)
    public var versionName: String? = null

    /**
     * apk下载地址
     */
    @field:Element(name = "u", required = false)
    public var apkPath: String? = null

    @field:Element(name = "f")
    public var forceUpdateImpl: Int = 0

    /**
     * True only when f is exactly 1; 0 or any other number means the update is optional.
     */
    public val forceUpdate: Boolean
        get() = forceUpdateImpl == 1

    /**
     * Reads must stay in the same order as writeToParcel: version, versionName, apkPath,
     * forceUpdateImpl.
     */
    constructor(parcel: Parcel) : this() {
        version = parcel.readInt()
        versionName = parcel.readString()
        apkPath = parcel.readString()
        forceUpdateImpl = parcel.readInt()
    }

    /**
     * With a null parcel, every safe-call write is skipped and nothing is written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(version)
        parcel?.writeString(versionName)
        parcel?.writeString(apkPath)
        parcel?.writeInt(forceUpdateImpl)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Update(version=$version, versionName=$versionName, apkPath=$apkPath, forceUpdateImpl=$forceUpdateImpl)"
    }

    companion object CREATOR : Parcelable.Creator<Update> {
        override fun createFromParcel(parcel: Parcel): Update {
            return Update(parcel)
        }

        override fun newArray(size: Int): Array<Update?> {
            return arrayOfNulls(size)
        }
    }
}
