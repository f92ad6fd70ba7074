/*
 * Flattens the contacts into one row per number, contact by contact and number by number. The Send
 * handler walks the same nested order with a running row counter, so row i always matches the i-th
 * number. Contacts with every number unchecked are dropped. The rest are rebuilt as new
 * ContactEntry objects holding only their checked numbers.
 */
package com.info.mymessenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.info.mymessenger.model.realms.PhoneNumber;
import com.my_messenger.R;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactEntry;
import io.realm.RealmList;

/**
 * Chooses which numbers of the picked contacts ("contactList") to share, all at first; Send returns
 * the contacts with a number left, with only those numbers, as "contactList".
 */
public class SelectContactNumbersActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_numbers);
        setTitle(R.string.select_numbers);
        ArrayList<ContactEntry> contacts = getIntent().getParcelableArrayListExtra("contactList");
        List<String> rows = new ArrayList<>();
        for (ContactEntry contact : contacts)
            for (PhoneNumber number : contact.getNumbers()) rows.add(contact.getName() + "\n" + number.getNumber());
        ListView list = findViewById(R.id.list_numbers);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < rows.size(); i++) list.setItemChecked(i, true);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            ArrayList<ContactEntry> chosen = new ArrayList<>();
            int row = 0;
            for (ContactEntry contact : contacts) {
                RealmList<PhoneNumber> numbers = new RealmList<>();
                for (PhoneNumber number : contact.getNumbers())
                    if (list.isItemChecked(row++)) numbers.add(number);
                if (!numbers.isEmpty()) chosen.add(new ContactEntry(contact.getName(), numbers));
            }
            // If every row was unchecked, an empty list is still returned with RESULT_OK.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("contactList", chosen));
            finish();
        });
    }
}
