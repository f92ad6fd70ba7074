/*
 * Robolectric tests for small Android-bound helpers: camera metering conversion, asynchronous
 * Handlers, theme palettes, photo filters and their save task, an expandable RecyclerView adapter,
 * and file-type lookups. Each test builds its inputs directly and checks the results. Where work
 * is posted to the main Looper, the test drains it with shadowOf(Looper.getMainLooper()).idle()
 * before asserting.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.PointToAreaConverter;
import app.chat.FontAssets;
import app.chat.MediaTypeChecker;
import app.chat.MimeTypes;
import app.filtermodel.FilterItem;
import app.handler.AsyncHandlers;
import app.imagefilter.EncodeImageTask;
import app.imagefilter.FilteredImageLoader;
import app.imagefilter.ImageFilterTask;

import com.my_messenger.R;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.size.Size;

import faqs.BaseExpandableAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import theme.DarkPalette;
import theme.LightPalette;
import theme.ThemeMode;

@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tapPointBecomesARotatedMeteringArea() {
        Angles angles = new Angles();
        PointToAreaConverter straight = new PointToAreaConverter(angles, new Size(200, 100));
        // The expected values fit a mapping of the 200x100 preview onto the camera's -1000..1000
        // range: x of 0 out of 200 gives -1000, and y of 100 out of 100 gives 1000.
        PointF corner = straight.transformMeteringPoint(new PointF(0, 100));
        assertEquals(-1000f, corner.x, 0.01f);
        assertEquals(1000f, corner.y, 0.01f);

        // With a 90-degree back-camera offset, (150, 50) first scales to (500, 0), which the turn
        // then takes to (0, -500).
        angles.setSensorOffset(Facing.BACK, 90);
        PointF turned = new PointToAreaConverter(angles, new Size(200, 100))
                .transformMeteringPoint(new PointF(150, 50));
        assertEquals(0f, turned.x, 0.01f);
        assertEquals(-500f, turned.y, 0.01f);

        // Regions are not rescaled. The expected rect is the input rounded to whole numbers (-10.4
        // to -10, 5.6 to 6), and the weight 700 passes through.
        Camera.Area area = straight.transformMeteringRegion(new RectF(-10.4f, 5.6f, 20.5f, 30f), 700);
        assertEquals(-10, area.rect.left);
        assertEquals(6, area.rect.top);
        assertEquals(700, area.weight);
    }

    @Test
    public void asyncHandlerMarksItsMessagesAsynchronous() {
        // Both handlers share the main Looper, so only the flag passed in differs.
        Handler async = AsyncHandlers.INSTANCE.createHandler(Looper.getMainLooper(), true);
        Handler plain = AsyncHandlers.INSTANCE.createHandler(Looper.getMainLooper(), false);
        assertTrue(isAsyncHandler(async));
        assertFalse(isAsyncHandler(plain));
    }

    private static boolean isAsyncHandler(Handler handler) {
        // Sending stamps the message with the handler's asynchronous setting, which is read right
        // afterwards. removeCallbacksAndMessages(null) then drops the message, so it is never
        // dispatched.
        Message message = Message.obtain();
        handler.sendMessageAtFrontOfQueue(message);
        boolean async = message.isAsynchronous();
        handler.removeCallbacksAndMessages(null);
        return async;
    }

    @Test
    public void palettesLoadFromResources() {
        // loadColors fills each palette from resources and must run before the getters are read.
        DarkPalette.INSTANCE.loadColors(context);
        LightPalette.INSTANCE.loadColors(context);
        assertEquals(ContextCompat.getColor(context, R.color.textDark), DarkPalette.INSTANCE.getColorText());
        assertEquals(ContextCompat.getColor(context, R.color.toolbarDark), DarkPalette.INSTANCE.getColorToolbar());
        assertEquals(ContextCompat.getColor(context, R.color.windowLight), LightPalette.INSTANCE.getColorWindow());
        assertEquals(ContextCompat.getColor(context, R.color.surfaceLight), LightPalette.INSTANCE.getColorSurface());

        // Robolectric's default configuration is not night mode, so Automatic resolves to the
        // light palette; a null context gives light as well.
        assertSame(LightPalette.INSTANCE, ThemeMode.Automatic.resolvePalette(context));
        assertSame(LightPalette.INSTANCE, ThemeMode.Automatic.resolvePalette(null));
        assertSame(DarkPalette.INSTANCE, ThemeMode.Dark.resolvePalette(context));
        assertSame(LightPalette.INSTANCE, ThemeMode.Light.resolvePalette(context));
    }

    @Test
    @Config(qualifiers = "night")
    public void automaticThemeFollowsNightMode() {
        assertSame(DarkPalette.INSTANCE, ThemeMode.Automatic.resolvePalette(context));
        assertSame(LightPalette.INSTANCE, ThemeMode.Light.resolvePalette(context));
    }

    @Test
    public void filtersPreviewApplyAndSave() {
        Bitmap photo = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 100, 50));

        // blockingFirst takes the first list the loader emits. With a 640x360 photo every preview
        // is 320x180, half on each side, and item 0 leaves the colour unchanged.
        ArrayList<FilterItem> items = new FilteredImageLoader(photo).loadItems().blockingFirst();
        assertTrue(items.size() > 1);
        for (FilterItem item : items) {
            assertEquals(320, item.previewBitmap.getWidth());
            assertEquals(180, item.previewBitmap.getHeight());
        }
        assertEquals(Color.rgb(200, 100, 50), items.get(0).previewBitmap.getPixel(5, 5));

        AtomicReference<Bitmap> filtered = new AtomicReference<>();
        // Running the task with Runnable::run does its background work on this thread; idling the
        // main Looper then delivers the result to filtered.
        new ImageFilterTask(filtered::set, photo).executeOnExecutor(Runnable::run, items.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        int pixel = filtered.get().getPixel(10, 10);
        // Equal red, green and blue mean item 1's filter turns the photo grey; the red check rules
        // out an unchanged pixel.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertTrue(Color.red(pixel) != 200);

        File out = new File(context.getCacheDir(), "filtered.jpg");
        AtomicReference<String> saved = new AtomicReference<>();
        new EncodeImageTask(filtered.get(), out.getPath(), saved::set).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(out.getPath(), saved.get());
        assertTrue(out.length() > 0);

        // out is now a file, so a path below it can't be created. The task reports null, replacing
        // the path that saved held before, which shows the callback ran.
        new EncodeImageTask(photo, new File(out, "x/y.jpg").getPath(), saved::set).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(saved.get());
    }

    /**
     * Binds each row as "position:item", so the test can read back both the position and the item.
     */
    static class WordsAdapter extends BaseExpandableAdapter<String> {
        WordsAdapter(Context context) {
            super(android.R.layout.simple_list_item_1, new LinearLayoutManager(context));
        }

        @Override
        public void bindItemView(View view, int position, String item, List<?>... payloads) {
            ((TextView) view).setText(position + ":" + item);
        }
    }

    @Test
    public void expandableAdapterBindsAndReplacesItems() {
        RecyclerView list = new RecyclerView(context);
        WordsAdapter adapter = new WordsAdapter(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(context);
        root.addView(list);

        // The 480x800 layout is tall enough for both rows to get child views, so child 1 shows
        // "1:two".
        adapter.replaceItems(new ArrayList<>(Arrays.asList("one", "two")));
        layout(root);
        assertEquals(2, list.getChildCount());
        assertEquals("1:two", ((TextView) list.getChildAt(1)).getText().toString());

        // Replacing the items with a shorter list drops the old rows, and the single item binds at
        // position 0.
        adapter.replaceItems(new ArrayList<>(Arrays.asList("three")));
        layout(root);
        assertEquals(1, adapter.getItemCount());
        assertEquals("0:three", ((TextView) list.getChildAt(0)).getText().toString());
    }

    /**
     * RecyclerView adds child views only during layout, so each check measures and lays out the
     * root at a fixed 480x800.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void fileTypesByName() {
        // The test registers the jpg mapping so the lookup has something to find; the %20 in the
        // name doesn't hide the extension.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        assertEquals("image/jpeg", MimeTypes.getMimeType("file:///sdcard/a%20b.jpg"));
        assertNull(MimeTypes.getMimeType("file:///sdcard/noextension"));

        // Only a known document extension such as pdf counts; images and unknown extensions don't.
        assertTrue(MediaTypeChecker.isDocumentType("/sdcard/report.pdf"));
        assertFalse(MediaTypeChecker.isDocumentType("/sdcard/photo.jpg"));
        assertFalse(MediaTypeChecker.isDocumentType("/sdcard/unknown.zzz"));

        // A font file absent from the assets reports false rather than throwing.
        assertFalse(FontAssets.hasFontAsset("missing.ttf"));
    }
}
