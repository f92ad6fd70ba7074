// Stand-in for MultiContactPicker (not served): a list of the device's contacts with numbers; the ones picked come
// back as the project's ContactResult.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.info.mymessenger.model.realms.PhoneNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.picker.ContactResult;

/**
 * A contact picker that lists the device's phone contacts by display name, merging same-named
 * contacts' numbers into one newline-joined string. OK returns the checked names and their number
 * strings as parallel intent arrays, and obtainResult splits each string back into one PhoneNumber
 * per line. Builder launches the picker, and its colour settings are ignored.
 */
public class MultiContactPicker extends Activity {
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        ArrayList<ContactResult> results = new ArrayList<>();
        String[] names = data.getStringArrayExtra("names"), numbers = data.getStringArrayExtra("numbers");
        for (int i = 0; i < names.length; i++) {
            List<PhoneNumber> list = new ArrayList<>();
            for (String number : numbers[i].split("\n")) list.add(new PhoneNumber(number));
            results.add(new ContactResult(names[i], list));
        }
        return results;
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The plain list has no letter bubbles to colour. */
        public Builder bubbleColor(int color) {
            return this;
        }

        /** The plain list has no scroll handle to colour. */
        public Builder handleColor(int color) {
            return this;
        }

        public void showPickerForResult(int requestCode) {
            activity.startActivityForResult(new Intent(activity, MultiContactPicker.class), requestCode);
        }
    }

    /** Each contact's numbers, by name. */
    private final Map<String, String> contacts = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null, Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext())
                contacts.merge(cursor.getString(0), cursor.getString(1), (a, b) -> a + "\n" + b);
        }
        List<String> names = new ArrayList<>(contacts.keySet());
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            SparseBooleanArray checked = list.getCheckedItemPositions();
            List<String> picked = new ArrayList<>(), numbers = new ArrayList<>();
            for (int i = 0; i < names.size(); i++)
                if (checked.get(i)) {
                    picked.add(names.get(i));
                    numbers.add(contacts.get(names.get(i)));
                }
            setResult(RESULT_OK, new Intent().putExtra("names", picked.toArray(new String[0]))
                    .putExtra("numbers", numbers.toArray(new String[0])));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }
}
