/*
 * Lets a shared contact travel through a Parcel. writeToParcel writes the name and then the number
 * strings, and CREATOR reads them back in that same order. Only each PhoneNumber's number survives
 * the trip, because the read side builds fresh PhoneNumber objects from the strings;
 * readString()!! throws when the name is missing.
 */
package app.contacts

import android.os.Parcel
import android.os.Parcelable
import com.info.mymessenger.model.realms.PhoneNumber
import io.realm.RealmList

/** A contact to share: a name and its numbers. */
class ContactEntry(val name: String, val numbers: RealmList<PhoneNumber>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeStringList(numbers.map { it.number })
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContactEntry> {
            override fun createFromParcel(source: Parcel) = ContactEntry(source.readString()!!,
                RealmList<PhoneNumber>().apply { source.createStringArrayList()!!.forEach { add(PhoneNumber(it)) } })

            override fun newArray(size: Int) = arrayOfNulls<ContactEntry>(size)
        }
    }
}
