/*
 * A Parcelable user with an id and a nickname, written to and read from the parcel in that order.
 */
package app.model.journal

import android.os.Parcel
import android.os.Parcelable

data class User(
		val id: String = "",
		val nickname: String = ""
) : Parcelable {
	override fun describeContents() = 0
	
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(id)
		dest.writeString(nickname)
	}
	
	companion object {
        /** 为空 */
        @JvmField
		val EMPTY = User("", "")
		
		@Suppress("unused")
		@JvmField
		val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
			override fun createFromParcel(parcel: Parcel): User {
				return User(
						parcel.readString(),
						parcel.readString()
				)
			}
			
			override fun newArray(size: Int): Array<User?> {
				return arrayOfNulls(size)
			}
		}
	}
}
