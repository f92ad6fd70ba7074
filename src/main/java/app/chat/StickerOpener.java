/*
 * Builds a StickerBuilder for the activity and id, sets its title to stickers and shows it.
 */
package app.chat;

import android.app.Activity;

import stickers.StickerBuilder;

public class StickerOpener {
   public static void openStickers(final Activity activity, final String id) {
      String title = "stickers";
      final StickerBuilder stickerBuilder = new StickerBuilder(activity, id);
      stickerBuilder.setTitle(title).show();
   }
}
