/*
 * Describes a role as a parcelable value whose five fields are read-only once built. Callers get a
 * Builder from newBuilder(), chain its setters, and build() passes the builder to the private
 * constructor, which copies its current values. writeToParcel and the Parcel constructor must use
 * the same field order (roleId, roleName, roleLevel, serverId, extra) so that CREATOR rebuilds a
 * RoleInfo with the same values.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

class RoleInfo : Parcelable {
    val roleId: String?
    val roleName: String?
    val roleLevel: Int
    val serverId: String?
    val extra: String?

    class Builder {
        internal var roleId: String? = null
        internal var roleName: String? = null
        // Stays 0 if setRoleLevel is never called; the string fields stay null.
        internal var roleLevel = 0
        internal var serverId: String? = null
        internal var extra: String? = null

        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        fun setRoleName(roleName: String?): Builder {
            this.roleName = roleName
            return this
        }

        fun setRoleLevel(roleLevel: Int): Builder {
            this.roleLevel = roleLevel
            return this
        }

        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        fun setExtra(extra: String?): Builder {
            this.extra = extra
            return this
        }

        // Values are copied at call time, so later setter calls on the same builder don't change a
        // RoleInfo already built.
        fun build(): RoleInfo {
            return RoleInfo(this)
        }
    }

    private constructor(builder: Builder) {
        roleId = builder.roleId
        roleName = builder.roleName
        roleLevel = builder.roleLevel
        serverId = builder.serverId
        extra = builder.extra
    }

    // Parcelable methods to read/write data
    constructor(parcel: Parcel) {
        // Reads follow exactly the writeToParcel order; swapping any two would mix up fields or
        // misread the Int.
        roleId = parcel.readString()
        roleName = parcel.readString()
        roleLevel = parcel.readInt()
        serverId = parcel.readString()
        extra = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeInt(roleLevel)
        parcel.writeString(serverId)
        parcel.writeString(extra)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoleInfo> = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(parcel: Parcel): RoleInfo {
                return RoleInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
