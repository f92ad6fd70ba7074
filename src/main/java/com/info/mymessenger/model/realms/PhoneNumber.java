/*
 * A Realm-stored phone number with value equality, so two instances holding the same number count
 * as equal in collections.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;

/** One phone number of a shared contact. */
public class PhoneNumber extends RealmObject {
    private String number;

    public PhoneNumber() {
    }

    public PhoneNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object obj) {
        // Two numbers that are both null also count as equal; hashCode gives 0 for them, which
        // keeps it consistent with equals.
        return obj instanceof PhoneNumber && java.util.Objects.equals(number, ((PhoneNumber) obj).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
