/*
 * Carries a phone region name, its numeric code and a cell length limit. It flattens them into an
 * Android Parcel so they can be passed between components.
 */
package com.zaldanex.allclass.lib_common.beans

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class PhoneAreaEntity constructor(val region:String,var code:Int,var cell_limit:Int = 8):Parcelable{
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order region, code, cell_limit must match the read order in createFromParcel.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.run {
      writeString(region)
      writeInt(code)
      writeInt(cell_limit)
    }
  }
  companion object {
    @JvmField
    val CREATOR:Parcelable.Creator<PhoneAreaEntity> = object :Parcelable.Creator<PhoneAreaEntity>{
      override fun createFromParcel(source: Parcel): PhoneAreaEntity {
        // The !! throws if the parcel holds a null region string.
        return PhoneAreaEntity(source.readString()!!, source.readInt(), source.readInt())
      }

      override fun newArray(size: Int): Array<PhoneAreaEntity?> {
        return arrayOfNulls(size)
      }

    }
  }

}
