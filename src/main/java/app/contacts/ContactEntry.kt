package app.contacts

import com.info.mymessenger.model.realms.PhoneNumber
import io.realm.RealmList

/** A contact to share: a name and its numbers. */
class ContactEntry(val name: String, val numbers: RealmList<PhoneNumber>)
