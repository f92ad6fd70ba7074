// Stand-in for StorageChooser (not served): a dialog listing the device's storage, reporting the file picked.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {
    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Builder builder;
    private OnSelectListener listener;

    private StorageChooser(Builder builder) {
        this.builder = builder;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Starts in primary external storage only; the library first lists each storage volume to
        // choose from.
        show(Environment.getExternalStorageDirectory());
    }

    /** Folders come first; a custom path lets the user open them and go back up. */
    private void show(File dir) {
        File[] found = dir.listFiles();
        List<File> files = new ArrayList<>(found == null ? List.of() : Arrays.asList(found));
        files.removeIf(f -> f.isDirectory() && !builder.customPath);
        files.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        if (builder.customPath && dir.getParentFile() != null) files.add(0, dir.getParentFile());
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = files.get(i).equals(dir.getParentFile()) ? ".." : files.get(i).getName() + (files.get(i).isDirectory() ? "/" : "");
        new AlertDialog.Builder(builder.activity).setTitle(dir.getPath()).setItems(names, (d, which) -> {
            File file = files.get(which);
            if (file.isDirectory()) show(file);
            else if (listener != null) listener.onSelect(file.getPath());
        }).show();
    }

    public static class Builder {
        private Activity activity;
        private boolean customPath;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The stand-in shows a dialog on the activity, so it needs no fragment manager. */
        public Builder withFragmentManager(FragmentManager manager) {
            return this;
        }

        /** Whether folders can be opened. */
        public Builder allowCustomPath(boolean allow) {
            customPath = allow;
            return this;
        }

        /** Only the file picker ("file") is offered. */
        public Builder setType(String type) {
            return this;
        }

        /** One file is picked at a time. */
        public Builder disableMultiSelect() {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
