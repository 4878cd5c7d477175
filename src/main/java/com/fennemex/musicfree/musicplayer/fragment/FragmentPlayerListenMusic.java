/*
 * Shows the track the player singleton reports as current: its title, its artist and a cover
 * image, plus buttons to add it to a playlist or share it. initViews binds the views, builds the
 * image options and fills them once through updateCurrentSong, which is public and can be called
 * again when the track changes. Both buttons read the current track at click time and do nothing
 * when none is set. Covers are loaded by the Universal Image Loader singleton, from an artwork URI
 * for local tracks and from an artwork path otherwise.
 */
package com.fennemex.musicfree.musicplayer.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennemex.musicfree.musicplayer.MusicPlayerActivity;
import com.fennemex.musicfree.musicplayer.R;
import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;
import com.fennemex.musicfree.musicplayer.view.MaterialIconView;

import unnamed.Track;
import unnamed.Callback;
import unnamed.StringUtils;
import unnamed.ItemSizes;
import unnamed.PlayerManager;

public class FragmentPlayerListenMusic extends DBFragment implements ItemSizes {
    public static final String TAG = FragmentPlayerListenMusic.class.getSimpleName();

    private TextView songTitle, singerName;
    private ImageView cover;
    private RotateAnimation spinAnimation;
    /**
     * Built in initViews and shared by every cover load: the disk icon shows while loading, images
     * are cached in memory and on disk, and EXIF orientation is applied.
     */
    private DisplayImageOptions displayOptions;
    private MusicPlayerActivity activity;
    private MaterialIconView addPlaylistButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_listen_music, container, false);
    }

    @Override
    public void initViews() {
        activity = (MusicPlayerActivity) getActivity();

        cover = (ImageView) rootView.findViewById(R.id.img_track);

        songTitle = (TextView) rootView.findViewById(R.id.tv_current_song);
        songTitle.setTypeface(activity.typefaceBold);

        singerName = (TextView) rootView.findViewById(R.id.tv_current_singer);
        singerName.setTypeface(activity.typefaceLight);

        addPlaylistButton = (MaterialIconView) rootView.findViewById(R.id.img_add_playlist);
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The track is read on click, not captured at setup, so the button acts on
                // whatever is current at that moment.
                Track track = PlayerManager.getInstance().getCurrentTrack();
                if (track != null) {
                    // Once the chooser runs its callback, the activity is told through its music
                    // event handler.
                    activity.showPlaylistChooser(track, new Callback() {
                        @Override
                        public void onAction() {
                            activity.onMusicEvent(9);
                        }
                    });
                }
            }
        });

        MaterialIconView shareButton = (MaterialIconView) rootView.findViewById(R.id.img_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Track track = PlayerManager.getInstance().getCurrentTrack();
                if (track != null) {
                    activity.shareSong(track);
                }
            }
        });

        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_disk)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Must come after displayOptions is built, since the cover loads pass it to the image
        // loader.
        updateCurrentSong();
    }

    public void updateCurrentSong() {
        // With no current track the views keep whatever they showed before.
        Track track = PlayerManager.getInstance().getCurrentTrack();
        if (track != null) {
            // A TextView must be selected for marquee scrolling to run.
            songTitle.setSelected(true);
            songTitle.setText(String.format(getString(R.string.format_current_song), track.getTitle()));

            String singer = track.getArtist();
            // An empty artist or the literal "<unknown>" in any letter case, such as "<UNKNOWN>",
            // falls back to the localized unknown title.
            if (StringUtils.isEmpty(singer) || singer.equalsIgnoreCase("<unknown>")) {
                singerName.setText(String.format(getString(R.string.format_current_singer), activity.getString(R.string.title_unknown)));
            } else {
                singerName.setText(String.format(getString(R.string.format_current_singer), track.getArtist()));
            }

            if (!track.isLocal()) {
                String coverUrl = track.getArtworkPath();
                if (!StringUtils.isEmpty(coverUrl)) {
                    if (coverUrl.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(coverUrl, cover, displayOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + coverUrl, cover, displayOptions);
                    }
                } else {
                    cover.setImageResource(R.drawable.ic_disk);
                }
            } else {
                // Local tracks load from their artwork URI string; a null URI sets the disk icon
                // directly.
                Uri albumArtUri = track.getArtworkUri();
                if (albumArtUri != null) {
                    ImageLoader.getInstance().displayImage(albumArtUri.toString(), cover, displayOptions);
                } else {
                    cover.setImageResource(R.drawable.ic_disk);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the shared options and cancels the spin animation if one was set.
        displayOptions = null;

        if (spinAnimation != null) {
            spinAnimation.cancel();
            spinAnimation = null;
        }
    }
}
