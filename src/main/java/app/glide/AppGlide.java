package app.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Glide's module for the app, from which Glide's processor generates GlideApp. */
@GlideModule
public final class AppGlide extends AppGlideModule {
}
