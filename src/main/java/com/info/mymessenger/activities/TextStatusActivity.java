/*
 * Two indexes pick the look. color indexes the fixed COLORS list and starts at the first entry.
 * font indexes the file names under assets/fonts and starts at -1, which keeps the default
 * typeface. Each button press moves its index on by one and wraps around. Send reads both indexes
 * to build the TextStatus.
 */
package com.info.mymessenger.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.info.mymessenger.model.realms.TextStatus;
import com.my_messenger.R;

import java.io.IOException;

/**
 * Writes a text status: its text on a background colour, in a font from assets/fonts. Send returns
 * it as "extra-text-status".
 */
public class TextStatusActivity extends AppCompatActivity {
    private static final String[] COLORS = {"#FF00897B", "#FF3949AB", "#FFD81B60", "#FF6D4C41", "#FF8E24AA", "#FFF4511E"};
    /**
     * Stays empty if the asset listing fails, and the font button then does nothing.
     */
    private String[] fonts = {};
    private int color, font = -1;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_status);
        input = findViewById(R.id.et_text_status);
        try {
            fonts = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        showColor();
        findViewById(R.id.btn_color).setOnClickListener(v -> {
            // Wraps to the start. With six colours, index 5 goes back to 0.
            color = (color + 1) % COLORS.length;
            showColor();
        });
        findViewById(R.id.btn_font).setOnClickListener(v -> {
            if (fonts.length == 0) return;
            // The first press moves -1 to 0. With three fonts, later presses go 1, 2, 0 and so on.
            font = (font + 1) % fonts.length;
            input.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fonts[font]));
        });
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Empty or whitespace-only text sends nothing and keeps the screen open.
            if (text.isEmpty()) return;
            // The font is null until one has been picked. Otherwise it is the bare file name,
            // without the "fonts/" folder. The colour is passed as its string from COLORS.
            TextStatus status = new TextStatus(text, COLORS[color], font < 0 ? null : fonts[font]);
            setResult(RESULT_OK, new Intent().putExtra("extra-text-status", status));
            finish();
        });
    }

    private void showColor() {
        findViewById(R.id.root).setBackgroundColor(Color.parseColor(COLORS[color]));
    }
}
