/*
 * A plain mutable holder; id starts at 0, and name and numbers start empty.
 */
package app.contacts

/** A phone-book contact as read from the contacts provider. */
class PhoneContact {
    var id: Int = 0
    var name: String = ""
    var phoneNumbers: List<String> = emptyList()
}
