package app.picker

import com.info.mymessenger.model.realms.PhoneNumber

/** A contact picked in the contact picker, with its numbers. */
class ContactResult(val name: String, val numbers: List<PhoneNumber>)
