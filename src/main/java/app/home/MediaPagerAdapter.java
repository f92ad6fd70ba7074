/*
 * Pages through media messages, creating a VideoFragment for each video and an ImageFragment for
 * anything else. It also remembers which fragment is the primary page, so callers can reach the
 * current image page's view.
 */
package app.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.info.mymessenger.model.realms.Message;

import fragments.ImageFragment;
import fragments.VideoFragment;

import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private List<Message> items;
    private Context context;
    /**
     * Set only while an image page is primary; setPrimaryItem keeps at most one of the two fields
     * non-null.
     */
    ImageFragment imageFragment;
    VideoFragment videoFragment;
    /**
     * Passed only to image pages, along with their position.
     */
    private int mode;

    public MediaPagerAdapter(@NonNull FragmentManager fm, Context context, List<Message> items, int mode) {
        super(fm);
        this.context = context;
        this.items = items;
        this.mode = mode;
    }


    /**
     * Only image pages supply a view here: null while a video page (or no page) is primary.
     */
    public View getCurrentView() {
        if (imageFragment == null) {
            return null;
        }
        return imageFragment.getView();
    }

    @Override
    public int getCount() {
        // The page count follows the list passed in.
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (items.get(position).isVideoType()) {
            // Example: for items [image, video], position 1 yields a VideoFragment.
            return VideoFragment.newInstance(context, items.get(position));
        } else {
            return ImageFragment.newInstance(context, items.get(position), position, mode);
        }

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // pages follow changes to items.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast relies on getItem having used the same type test for this position. Only the
        // primary page's field is set.
        super.setPrimaryItem(container, position, object);
        if (items.get(position).isVideoType()) {
            videoFragment = (VideoFragment) object;
            imageFragment = null;
        } else {
            imageFragment = (ImageFragment) object;
            videoFragment = null;
        }
    }
}
