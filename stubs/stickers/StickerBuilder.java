// Stand-in for the photo editor library (not served) that StickerOpener opens: it shows the image, turns it on
// request, and on Done returns the edited copy's path under "EXTRA_EDITED_PATH" for request 52.
package stickers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens an editor activity for an image path with request code 52. The editor shows the decoded
 * image and turns it 90 degrees per Rotate tap. On OK it writes a rotated JPEG copy to the cache
 * directory, setting the result path only when the image decodes and the write succeeds.
 */
public class StickerBuilder {
    private final Activity activity;
    private final String path;
    private String title;

    public StickerBuilder(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    public StickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show() {
        activity.startActivityForResult(new Intent(activity, EditorActivity.class).putExtra("path", path)
                .putExtra("title", title), 52);
    }

    public static class EditorActivity extends Activity {
        private int degrees;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(getIntent().getStringExtra("title"));
            String path = getIntent().getStringExtra("path");
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            Button rotate = new Button(this), done = new Button(this);
            rotate.setText("Rotate");
            rotate.setOnClickListener(v -> image.setRotation(degrees = (degrees + 90) % 360));
            done.setText(android.R.string.ok);
            done.setOnClickListener(v -> save(path));
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            layout.addView(rotate);
            layout.addView(done);
            setContentView(layout);
        }

        private void save(String path) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            File out = new File(getCacheDir(), "edited-" + System.currentTimeMillis() + ".jpg");
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_EDITED_PATH", out.getPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }
}
