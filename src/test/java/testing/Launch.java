/*
 * Follows at most ten screens. Each screen is built with setup() and idled, its text views are
 * printed depth-first, and its decor view is drawn into a bitmap. The next screen is the activity
 * it started. When a screen has finished after being started for a result, its result code and
 * intent go back to the caller, and the caller's next start is followed instead. NATIVE graphics
 * mode lets draw produce rendered pixels for the saved pictures.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as its host would (README: `mvn -B -ntp test -Dtest=Launch`): the Application
 * from the manifest, then the launcher activity and each activity it starts in turn. Each screen's
 * activity and visible texts are printed, and its picture saved as target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers MAIN with LAUNCHER in the app's package; get(0) throws
        // if the manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // setClassName changes main in place, so main and next are the same Intent object.
        Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity caller = null;
        // Capped at ten screens, so activities that keep starting each other cannot loop forever.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            TestSession.idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + screen + ": " + activity.getClass().getName());
            print(root);
            // Math.max keeps the bitmap at least 1 by 1, because createBitmap rejects a zero width
            // or height, as for a view not yet laid out.
            Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (caller != null && activity.isFinishing()) { // its answer goes back to the screen that asked
                // The result is matched by next, the intent that started the finished activity.
                shadowOf(caller).receiveResult(next, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                TestSession.idle();
                activity = caller;
            }
            ShadowActivity shadow = shadowOf(activity);
            // Only a start for a result makes this activity the caller of the next screen; a plain
            // start clears it.
            caller = shadow.getNextStartedActivityForResult() == null ? null : activity;
            // Null when nothing was started, which ends the loop.
            next = shadow.getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
