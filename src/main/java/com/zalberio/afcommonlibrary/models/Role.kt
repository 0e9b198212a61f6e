/*
 * Role model shown through Itemable with display_name as its title, and passed between Android
 * components as a Parcelable.
 */
package com.zalberio.afcommonlibrary.models

import android.os.Parcel
import android.os.Parcelable

data class Role (
    val id : String,
    val name : String,
    val display_name : String
) : Itemable, Parcelable {
    /**
     * Not written to the Parcel, so a Role rebuilt from a Parcel always has null permissions.
     */
    var permissions : List<Permission>? = null

    override fun title(): String {
        return display_name
    }
    override fun subtitle(): String? {
        return null
    }
    override fun details(): String? {
        return null
    }
    override fun url(): String? {
        return null
    }
    override fun isSection(): Boolean {
        return false
    }
    override fun toJson(): String? {
        return null
    }

    /**
     * Reads must follow the write order in writeToParcel; a null string makes the !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(display_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The CREATOR object Android uses to rebuild Roles and arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<Role> {
        override fun createFromParcel(parcel: Parcel): Role {
            return Role(parcel)
        }

        override fun newArray(size: Int): Array<Role?> {
            return arrayOfNulls(size)
        }
    }

}
