/*
 * Reports whether fontName is one of the entries listed directly under the app's fonts assets
 * folder, returning false when listing throws IOException.
 */
package app.chat;

import com.info.mymessenger.utils.MyApp;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FontAssets {
    public static boolean hasFontAsset(String fontName){
        try {
            List<String> list = Arrays.asList(MyApp.getContext().getResources().getAssets().list("fonts"));
            return list.contains(fontName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
