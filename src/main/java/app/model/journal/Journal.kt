/*
 * A Parcelable journal with its members, flattened by hand. writeToParcel writes the fields in
 * declaration order, then a member count, then each member, and JournalCreator reads them back in
 * that same order. Adding or reordering a field therefore needs matching changes on both sides.
 * self, admin and normalMembers are derived lazily from members.
 */
package app.model.journal

import android.os.Parcel
import android.os.Parcelable

data class Journal(
		val id: String = "",
		val name: String = "",
		val desc: String = "",
		val code: String = "",
		val themeId: Int = 0,
		val unreadNum: Int = 0,
		val isActivate: Boolean = false,
		val hasJoined: Boolean = false,
		val memberMax: Int = 50,
		val memberNum: Int = 0,
		val members: List<Member> = emptyList()
) : Parcelable {
	val self: Member by lazy {
		// Falls back to a blank Member when no member is flagged, so callers never get null.
		members.firstOrNull { it.isSelf } ?: Member()
	}
	
	val admin: Member by lazy {
		members.firstOrNull { it.isAdmin } ?: Member()
	}
	
	val normalMembers: List<Member> by lazy {
		// Excludes only admins, so the user's own entry stays in the list unless that user is the
		// admin.
		members.filter { !it.isAdmin }
	}
	
	data class Member(
			/** 成员昵称 */
			val name: String = "",
			/** 管理员 */
			val isAdmin: Boolean = false,
			/** 自己 */
			val isSelf: Boolean = false
	) : Parcelable {
		override fun describeContents() = 0
		
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(name)
			// Booleans are stored as 1 or 0 ints and read back as "not 0".
			dest.writeInt(if (isAdmin) 1 else 0)
			dest.writeInt(if (isSelf) 1 else 0)
		}
		
		companion object CREATOR : Parcelable.Creator<Member> {
			override fun createFromParcel(parcel: Parcel): Member {
				// Reads in write order: name, then isAdmin, then isSelf.
				return Member(
						parcel.readString(),
						parcel.readInt() != 0,
						parcel.readInt() != 0)
			}
			
			override fun newArray(size: Int): Array<Member?> {
				return arrayOfNulls(size)
			}
		}
	}
	
	override fun describeContents() = 0
	
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(id)
		dest.writeString(name)
		dest.writeString(desc)
		dest.writeString(code)
		dest.writeInt(themeId)
		dest.writeInt(unreadNum)
		dest.writeInt(if (isActivate) 1 else 0)
		dest.writeInt(if (hasJoined) 1 else 0)
		dest.writeInt(memberMax)
		dest.writeInt(memberNum)
		// The count goes first so the reader knows how many members follow.
		dest.writeInt(members.size)
		members.forEach {
			it.writeToParcel(dest, 0)
		}
	}
	
	object JournalCreator : Parcelable.Creator<Journal> {
		override fun createFromParcel(parcel: Parcel): Journal {
			val id = parcel.readString()
			val name = parcel.readString()
			val desc = parcel.readString()
			val code = parcel.readString()
			val themeId = parcel.readInt()
			val unreadNum = parcel.readInt()
			val isActivate = parcel.readInt() != 0
			val hasJoined = parcel.readInt() != 0
			val memberMax = parcel.readInt()
			val memberNum = parcel.readInt()
			val membersSize = parcel.readInt()
			// Capacity is preset to the count that was read, and that many members are then read
			// in sequence.
			val members = ArrayList<Member>(membersSize)
			for (i in 0 until membersSize) {
				members.add(Member.CREATOR.createFromParcel(parcel))
			}
			return Journal(
					id, name, desc, code, themeId, unreadNum, isActivate, hasJoined,
					memberMax, memberNum, members)
		}
		
		override fun newArray(size: Int): Array<Journal?> {
			return arrayOfNulls(size)
		}
	}
	
	companion object {
		@JvmField
		val CREATOR = JournalCreator
	}
}
