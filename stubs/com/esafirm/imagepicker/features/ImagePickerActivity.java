// Stand-in for esafirm android-image-picker: a plain list of the images in the device's Pictures folder.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files of the public Pictures folder by name; a tap answers with that image
 * (one image, whatever the limit). Back cancels.
 */
public class ImagePickerActivity extends Activity {
    static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<File> images = images(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No images in Pictures");
            setContentView(empty);
            return;
        }
        List<String> names = new ArrayList<>();
        for (File file : images) names.add(file.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = images.get(position);
            ArrayList<Image> picked = new ArrayList<>();
            picked.add(new Image(file.getPath()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, picked));
            finish();
        });
        setContentView(list);
    }

    private static List<File> images(File dir) {
        // Only files directly in Pictures; the library finds images across the device through
        // MediaStore.
        File[] files = dir.listFiles(f -> f.isFile()
                && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|webp|gif)"));
        List<File> out = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        out.sort((a, b) -> a.getName().compareTo(b.getName()));
        return out;
    }
}
