/*
 * Carries a game role's server id, role id, role name and extra data as immutable nullable
 * strings. A RoleInfo can be built fluently or passed through an Android Parcel. Builder collects
 * the values and build copies them into a RoleInfo. CREATOR restores one from a Parcel written by
 * writeToParcel.
 */
package com.xd.intl.account.v2.entity

import android.os.Parcel
import android.os.Parcelable

class RoleInfo : Parcelable {
    /** 帳號 server id */
    val serverId: String?

    /** 遊戲角色 id */
    val roleId: String?

    /** 遊戲角色名稱 */
    val roleName: String?

    /**　遊戲傳入額外資料　*/
    val extra: String?

    constructor(parcel: Parcel) {
        // Reads must follow the order writeToParcel uses (roleId, roleName, serverId, extra), not
        // the declaration order; reordering either side shifts every field.
        roleId = parcel.readString()
        roleName = parcel.readString()
        serverId = parcel.readString()
        extra = parcel.readString()
    }

    private constructor(builder: Builder) {
        roleId = builder.roleId
        roleName = builder.roleName
        serverId = builder.serverId
        extra = builder.extra
    }

    /**
     * Null fields survive the round trip because Parcel's writeString and readString both carry
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeString(serverId)
        parcel.writeString(extra)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each setter returns the same Builder so calls can be chained; any field left unset stays
     * null in the built RoleInfo.
     */
    class Builder {
        internal var serverId: String? = null
        internal var roleId: String? = null
        internal var roleName: String? = null
        internal var extra: String? = null

        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        fun setRoleName(roleName: String?): Builder {
            this.roleName = roleName
            return this
        }

        fun setExtra(extra: String?): Builder {
            this.extra = extra
            return this
        }

        fun build(): RoleInfo {
            return RoleInfo(this)
        }
    }

    companion object {
        /**
         * 创建一个新的Builder对象
         * @return Builder
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(parcel: Parcel): RoleInfo {
                return RoleInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
