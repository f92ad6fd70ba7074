package app.chat

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import app.contacts.ContactEntry
import app.contacts.PhoneContact
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator
import com.info.mymessenger.model.realms.PhoneNumber
import com.info.mymessenger.model.realms.User
import com.info.mymessenger.utils.MyApp
import ezvcard.Ezvcard
import ezvcard.VCard
import app.groups.ChatGroup
import io.realm.RealmList
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Date
import app.expandable.GroupItem
import app.firebase.RxFirebase
import app.status.AuthSession
import app.picker.ContactResult
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

object ContactSyncHelper {

    /**
     * Emits one (contact, number) pair per stored number, in list order. A contact with no numbers
     * emits nothing, so it drops out of the sync pipeline.
     */
    private fun contactNumbersObservable(contact: PhoneContact): Observable<Pair<PhoneContact, String>> =
        Observable.fromIterable(contact.phoneNumbers)
            .map { pairWithContact(contact, it) }

    private fun pairWithContact(contact: PhoneContact, number: String): Pair<PhoneContact, String> =
        Pair(contact, number)

    /**
     * Parses the raw number against the given region code and rewrites it in international form,
     * then strips spaces, dashes and parentheses. Example: with region "US", "(202) 555-0123"
     * formats as "+1 202-555-0123" and is returned as "+12025550123". If parsing fails, the raw
     * number goes through the same stripping, so "555-0123" becomes "5550123" with no country
     * prefix.
     */
    private fun formatNumber(countryCode: String, number: String): String? {
        // A new PhoneNumberUtil is created on every call, which means once per number the sync
        // pipeline handles.
        val phoneUtil = PhoneNumberUtil.createInstance(MyApp.getContext())
        var numberFormatted: String? = number
        try {
            numberFormatted = phoneUtil.format(
                phoneUtil.parse(number, countryCode),
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
            )
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
        // lookupUidByPhone uses this stripped form as the child key under the phone index, so
        // index keys only match when they have this exact shape.
        return numberFormatted
            ?.replace(" ", "")
            ?.replace("-", "")
            ?.replace("(", "")
            ?.replace(")", "")
    }

    /**
     * Opens a content URI and parses its contents as a list of VCards.
     * @param context        The current context.
     * @param uri            The contents of this URI will be parsed.
     * @return  Returns the list of parsed VCards.
     */
    fun parseVCards(context: Context, uri: Uri?): List<VCard> {
        // If the URI cannot be opened, the exception is printed and inputStream stays null.
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(uri!!)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        val sb = ByteArrayOutputStream()
        try {

            while (true) {
                // A null stream reads as end of data (-1), so the loop ends on its first pass and
                // the parse runs on empty text. Bytes are collected raw and decoded only once at
                // the end, so multi-byte UTF-8 characters are never split.
                val ascii = inputStream?.read() ?: -1
                if (ascii == -1) {
                    break
                }
                sb.write(ascii)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Runs whether reading finished or threw.
            inputStream?.close()
        }

        // vCard files are UTF-8 text.
        val vCardString = sb.toString("UTF-8")
        return Ezvcard.parse(vCardString).all()
    }

    /**
     * Builds one ContactEntry per card from its formatted name and every telephone text, in card
     * order. Repeated numbers within a card are kept, unlike in resultsToContacts.
     */
    fun vcardsToContacts(vcards: List<VCard>): List<ContactEntry> {
        val list = ArrayList<ContactEntry>()
        for (vcard in vcards) {
            val name = vcard.formattedName.value
            val numbersList = vcard.telephoneNumbers
            val numbers = RealmList<PhoneNumber>()
            for (telephone in numbersList) {
                numbers.add(PhoneNumber(telephone.text))
            }
            val entry = ContactEntry(name, numbers)
            list.add(entry)
        }
        return list
    }

    /**
     * Converts picker results into entries and drops repeated numbers within one contact. The
     * contains check relies on PhoneNumber equality, so numbers ["1", "1", "2"] become two entries
     * only as far as that equality compares the number text.
     */
    @JvmStatic
    fun resultsToContacts(results: List<ContactResult>): List<ContactEntry> {
        val list = ArrayList<ContactEntry>()
        for (contact in results) {
            val numbers = RealmList<PhoneNumber>()
            for (number in contact.numbers) {
                if (!numbers.contains(PhoneNumber(number.number))) {
                    numbers.add(PhoneNumber(number.number))
                }
            }
            list.add(ContactEntry(contact.name, numbers))
        }
        return list
    }

    /**
     * Wraps one name and number in a one-entry list, the same List<ContactEntry> shape the other
     * converters return.
     */
    fun singleContact(name: String, num: String): List<ContactEntry> {
        val list = ArrayList<ContactEntry>()
        val numbers = RealmList<PhoneNumber>()
        numbers.add(PhoneNumber(num))
        list.add(ContactEntry(name, numbers))
        return list
    }

    /**
     * Keeps only the members whose flag at the same index in selected is true, so members and
     * selected are read as parallel lists. Example: members [A, B, C] with selected [true, false,
     * true] gives one entry holding A and C. A group with nothing selected is left out entirely.
     */
    fun groupsToContacts(groups: List<GroupItem<*>>): List<ContactEntry> {
        val list = ArrayList<ContactEntry>()
        for (group in groups) {

            // A null item passes the nullable cast and is skipped.
            val contact = group as ChatGroup?
            if (contact == null) continue

            val name = contact.name
            val numbers = RealmList<PhoneNumber>()
            for (i in contact.members.indices) {
                val number = contact.members[i] as PhoneNumber

                if (contact.selected[i]) {
                    if (!numbers.contains(number)) {
                        numbers.add(number)
                    }
                }
            }

            if (!numbers.isEmpty()) list.add(ContactEntry(name, numbers))
        }
        return list
    }

    /**
     * Each subscription runs a fresh contacts query on the subscribing thread. In the sync, that
     * is the io scheduler.
     */
    private fun contactsObservable(context: Context): Observable<PhoneContact> =
        Observable.create { emitter -> emitPhoneContacts(context, emitter) }

    private fun emitPhoneContacts(
        context: Context,
        emitter: ObservableEmitter<PhoneContact>,
    ) {
        val contactsList = ArrayList<PhoneContact>()
        val uri = ContactsContract.Contacts.CONTENT_URI
        val projection = arrayOf(
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
        )
        // Only contacts in visible groups are read, sorted by display name in locale order.
        val selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'"
        val sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        val cursor = context.contentResolver.query(uri, projection, selection, null, sortOrder)
        // With no cursor, the stream completes empty instead of signalling an error.
        if (cursor == null) {
            emitter.onComplete()
            return
        }
        // Phone cursor still open if an exception interrupts the loop
        var phoneCursor: Cursor? = null
        try {

            while (cursor.moveToNext()) {
                val contactName =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                val contactId =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                val contact = PhoneContact()
                contact.id = Integer.parseInt(contactId)
                contact.name = contactName

                // Phones are queried per contact, with the id passed as a bound argument. A null
                // cursor skips the contact without emitting it.
                val phones = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", arrayOf(contactId), null
                ) ?: continue
                // Records the open phone cursor so that finally can close it if an exception
                // interrupts. It is cleared once the normal close has run, so the cursor is never
                // closed twice.
                phoneCursor = phones
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop reads
                // nothing and the contact is emitted with an empty number list.
                phones.moveToFirst()

                val phoneNumbersList = ArrayList<String>()
                while (phones.isAfterLast == false) {
                    val number =
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    // Only identical strings count as repeats. Differently written forms of the
                    // same number are all kept.
                    if (!phoneNumbersList.contains(number)) phoneNumbersList.add(number)
                    phones.moveToNext()
                }
                phones.close()
                phoneCursor = null

                contact.phoneNumbers = phoneNumbersList

                contactsList.add(contact)
                // Each contact is emitted as soon as its numbers are read, so downstream lookups
                // can start before the whole address book has been scanned.
                emitter.onNext(contact)
            }

        } catch (e: Exception) {
            // Any exception ends the scan. Because finally still calls onComplete, downstream sees
            // a shorter contact list rather than an error.
            e.printStackTrace()
        } finally {
            cursor.close()
            phoneCursor?.close()
            emitter.onComplete()
        }
    }

    /**
     * Returns the display name of the first contact that the platform phone lookup matches. With
     * no match, a null cursor or any exception, it returns the input phone unchanged.
     */
    @JvmStatic
    fun lookupContactName(phone: String): String {
        var name = phone
        val ctx = MyApp.getContext()
        try {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone)
            )
            val cursor = ctx.contentResolver.query(
                uri,
                arrayOf(ContactsContract.Data.DISPLAY_NAME),
                null, null, null
            )
            cursor?.let {
                if (it.moveToFirst()) {
                    // Index 0 is the only projected column, DISPLAY_NAME.
                    name = it.getString(0)
                }
                it.close()
            }
        } catch (e: Exception) {
            // ignore
        }
        return name
    }

    /**
     * The synced flag and the timestamp are written only on successful completion. An error leaves
     * both unchanged. Call it on the main thread: the repository's Realm belongs to the calling
     * thread, so users are saved there.
     */
    @JvmStatic
    fun syncContacts(): Completable {
        // The repository is fetched when syncContacts is called, but the work starts only on
        // subscription, and each subscription runs a new sync.
        val repo = ChatRepository.getInstance()
        return Completable.create { emitter ->
            subscribeContactSync(repo, emitter)
        }
    }

    /**
     * Contact reading, index lookups and user fetches run on io. Each found user is delivered to
     * the main thread and saved there, one at a time.
     */
    private fun subscribeContactSync(repo: ChatRepository, emitter: CompletableEmitter) {
        buildUserObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { user -> saveOrUpdateUser(repo, user) },
                { e -> emitSyncError(emitter, e) },
                { onContactSyncComplete(emitter) },
            )
    }

    /**
     * A user whose uid is not stored yet is saved as a new object. For a known uid, the fetched
     * user, the stored user, the contact-derived name and the contact flag go to copyUserFields
     * instead.
     */
    private fun saveOrUpdateUser(repo: ChatRepository, user: User) {
        val existingUser = repo.findUser(user.uid)
        if (existingUser == null) {
            repo.saveObject(user)
        } else {
            repo.copyUserFields(user, existingUser, user.userName, user.isStoredInContacts)
        }
    }

    private fun emitSyncError(emitter: CompletableEmitter, e: Throwable) {
        emitter.onError(e)
    }

    /**
     * Runs only after the whole chain completes. The timestamp is in milliseconds since the epoch.
     */
    private fun onContactSyncComplete(emitter: CompletableEmitter) {
        AppPrefs.setContactSynced(true)
        AppPrefs.setLastSyncContacts(Date().time)
        emitter.onComplete()
    }

    /**
     * Returns true when the phone lookup yields at least one row. No match, a null cursor or any
     * exception gives false, and the cursor is closed on every path.
     */
    @JvmStatic
    fun hasContact(context: Context, phone: String?): Boolean {
        var found = false
        var cursor: Cursor? = null
        try {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone)
            )
            val projection = arrayOf(
                ContactsContract.Data._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME
            )
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                found = cursor.moveToFirst()
            }
        } catch (e: Exception) {
            // ignore
        } finally {
            cursor?.close()
        }
        return found
    }

    /**
     * Fans each visible contact out to its numbers. Each number is normalised and looked up in the
     * phone-to-uid index, then the uid's user record is fetched and renamed from the contact.
     * Steps that find nothing return empty observables, so unmatched numbers vanish without
     * failing the stream. An error from any step ends the stream through onError. Because flatMap
     * lets lookups overlap, users may arrive out of contact order.
     */
    private fun buildUserObservable(): Observable<User> {
        val context = MyApp.getContext()
        // Read once per pipeline build and used as the default region for every number.
        val countryCode = AppPrefs.getCountryCode()
        return contactsObservable(context)
            .flatMap { contact -> contactNumbersObservable(contact) }
            .flatMap { pair -> formatAndPair(countryCode, pair) }
            .flatMap { pair -> lookupUidByPhone(pair) }
            .map { pair -> extractUid(pair) }
            .flatMap { pair -> fetchUserSnapshot(pair) }
            .map { pair -> toUser(pair) }
            .flatMap { user -> if (user == null) Observable.empty() else justUser(user) }
    }

    private fun formatAndPair(
        countryCode: String,
        pair: Pair<PhoneContact, String>,
    ): Observable<Pair<PhoneContact, String>> {
        val contact = pair.first
        val formatted = formatNumber(countryCode, pair.second) ?: ""
        return Observable.just(formatted)
            .map { pairWithContactNumber(contact, it) }
    }

    private fun pairWithContactNumber(
        contact: PhoneContact,
        number: String,
    ): Pair<PhoneContact, String> = Pair(contact, number)

    private fun lookupUidByPhone(
        pair: Pair<PhoneContact, String>,
    ): Observable<Pair<PhoneContact, DataSnapshot>> {
        val contact = pair.first
        val number = pair.second
        // Numbers that AuthSession.isDeniedPhone accepts are dropped before any database read.
        if (AuthSession.isDeniedPhone(number)) return Observable.empty()
        // Reads the index entry once. The contact travels alongside the snapshot so that its name
        // is still available in toUser.
        return RxFirebase.observeSingleValueEvent(DatabasePaths.uidByPhone.child(number))
            .toObservable()
            .map { pairWithPhoneSnapshot(contact, it) }
    }

    private fun pairWithPhoneSnapshot(
        contact: PhoneContact,
        snapshot: DataSnapshot,
    ): Pair<PhoneContact, DataSnapshot> = Pair(contact, snapshot)

    private fun extractUid(
        pair: Pair<PhoneContact, DataSnapshot>,
    ): Pair<PhoneContact, String?> {
        // Only a String value counts as a uid. A missing entry, or a value of another type, gives
        // null.
        val uid = pair.second.value as? String
        return Pair(pair.first, uid)
    }

    private fun fetchUserSnapshot(
        pair: Pair<PhoneContact, String?>,
    ): Observable<Pair<PhoneContact, DataSnapshot>> {
        val contact = pair.first
        // A null uid ends this branch quietly, with no read and no error.
        val uid = pair.second ?: return Observable.empty()
        return RxFirebase.observeSingleValueEvent(DatabasePaths.usersRef.child(uid))
            .toObservable()
            .map { pairWithUserSnapshot(contact, it) }
    }

    private fun pairWithUserSnapshot(
        contact: PhoneContact,
        snapshot: DataSnapshot,
    ): Pair<PhoneContact, DataSnapshot> = Pair(contact, snapshot)

    private fun justUser(user: User): Observable<User> = Observable.just(user)

    private fun toUser(pair: Pair<PhoneContact, DataSnapshot>): User? {
        val contact = pair.first
        val snapshot = pair.second
        // A missing user record maps to null, which the last step of buildUserObservable filters
        // out.
        val user = snapshot.getValue<User>(
            object : GenericTypeIndicator<User>() {},
        )
        // The contact's name overrides the stored one. An empty contact name falls back to the
        // user's phone.
        user?.userName = when {
            contact.name.isEmpty() -> user?.phone
            else -> contact.name
        }
        user?.isStoredInContacts = true
        // The uid is taken from the snapshot key, not from the record body.
        user?.uid = snapshot.key
        return user
    }
}
