/*
 * Room entity for table food that also passes between screens as a Parcelable. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, with each Boolean carried
 * as 1 or 0.
 */
package com.eltemex.monhue.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A recipe row of table food. isUser marks the user's own recipes, whose photo is a file path;
 * bundled recipes keep a drawable name in photo.
 */
@Entity(tableName = "food")
data class FoodModel(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var name: String? = null,
    var intro: String? = null,
    var material: String? = null,
    var step: String? = null,
    var photo: String? = null,
    @ColumnInfo(name = "bookmark") var isBookmark: Boolean = false,
    @ColumnInfo(name = "notify") var isMarket: Boolean = false,
    var isUser: Boolean = false
) : Parcelable {

    @Ignore
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(intro)
        parcel.writeString(material)
        parcel.writeString(step)
        parcel.writeString(photo)
        parcel.writeInt(if (isBookmark) 1 else 0)
        parcel.writeInt(if (isMarket) 1 else 0)
        parcel.writeInt(if (isUser) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name Android looks up to rebuild a FoodModel from a Parcel, through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<FoodModel> {
        override fun createFromParcel(parcel: Parcel): FoodModel {
            return FoodModel(parcel)
        }

        override fun newArray(size: Int): Array<FoodModel?> {
            return arrayOfNulls(size)
        }
    }
}
