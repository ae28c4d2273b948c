/*
 * Builds one photo page from its arguments: Glide loads the asset photo, the title and caption are
 * set, and the caption's state is applied without a fade. The caption state lives in the arguments
 * Bundle, which setCaptionVisible keeps current, so a page rebuilt from its arguments comes back
 * in the same state.
 */
package com.mivorio.dev821064.app1036245;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo screen: the photo of an asset, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private CaptionHelper captionHelper;
    private TextView caption;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, CaptionHelper captionHelper) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The helper is kept in a field, not in the Bundle, so it is gone when the system rebuilds
        // the fragment.
        fragment.captionHelper = captionHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ASSET_PATH))).into(photo);
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        caption = (TextView) view.findViewById(R.id.caption);
        caption.setText(args.getString(CAPTION));
        // A page that the pager restored after recreation was not handed a helper.
        if (captionHelper == null) {
            captionHelper = CaptionHelper.create(getActivity());
        }
        captionHelper.setVisible(caption, args.getBoolean(CAPTION_VISIBLE), false);
        return view;
    }

    /**
     * Shows or hides the caption; a page without its view yet takes the state when it makes it.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Updating the arguments also keeps the state for a page that is rebuilt after recreation.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (caption != null) {
            captionHelper.setVisible(caption, visible, animate);
        }
    }
}
