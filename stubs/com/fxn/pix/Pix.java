// Stand-in for the Pix media picker (not served): a grid of the device's images and videos; the picked paths
// come back under IMAGE_RESULTS.
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class Pix extends Activity {
    public static final String IMAGE_RESULTS = "image_results";

    /**
     * Opens only a media list; the library opens a camera screen with a gallery strip.
     */
    public static void start(Activity activity, Options options) {
        activity.startActivityForResult(new Intent(activity, Pix.class).putExtra("options", options), options.requestCode);
    }

    private final ArrayList<String> paths = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Options options = (Options) getIntent().getSerializableExtra("options");
        setRequestedOrientation(options.orientation);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA}, 0);
        if (!options.excludeVideos)
            add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA,
                    MediaStore.Video.Media.DURATION}, options.videoLimitSeconds * 1000L);
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) names.add(new File(path).getName());
        grid = new GridView(this);
        grid.setNumColumns(options.spanCount);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (options.count == 1) done();
            else if (grid.getCheckedItemCount() > options.count) grid.setItemChecked(position, false);
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> done());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    /** Adds the files of a media table, newest first; with a second column, those not longer than maxDuration. */
    private void add(Uri uri, String[] columns, long maxDuration) {
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext())
                if (columns.length == 1 || cursor.getLong(1) <= maxDuration) paths.add(cursor.getString(0));
        }
    }

    private void done() {
        ArrayList<String> picked = new ArrayList<>();
        SparseBooleanArray checked = grid.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) if (checked.get(i)) picked.add(paths.get(i));
        if (picked.isEmpty()) return;
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, picked));
        finish();
    }
}
