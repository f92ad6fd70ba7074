/*
 * Shows one message's image as a full-screen page: newInstance stores the message's local file
 * path in the fragment arguments, and onCreateView loads that path into a plain ImageView.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.Message;

/** A photo message's image, full screen. */
public class ImageFragment extends Fragment {

    /** The page of the message; the page needs only its file, not the pager's position and mode. */
    public static ImageFragment newInstance(Context context, Message message, int position, int mode) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // Only the path is kept, in arguments that the system restores when it recreates the
        // fragment.
        args.putString("path", message.getLocalPath());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(requireContext());
        // Glide.with(this) ties the load to the fragment's lifecycle, so it stops when the
        // fragment is destroyed.
        Glide.with(this).load(requireArguments().getString("path")).into(image);
        return image;
    }
}
