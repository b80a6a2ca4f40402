/*
 * Player screen that shows the current album art spinning inside a frame, with the title text
 * tinted from the art's palette. One rotation animator is built per view; it runs while MusicUtils
 * reports playback and pauses otherwise, using true pause and resume from KitKat on and cancel and
 * start before that. Touching the art toggles playback, and a message posted 100 ms after the
 * press tells a hold from a quick tap. The page callbacks and applyPageOffset cross-fade the
 * sliding bar against the art frame and collapse button. RenderScript in the art loader is set up
 * in onCreate and released in onDestroy.
 */
package com.velsara.android.audiocycle.ui.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.pager.AlternatePagerAdapter;
import com.velsara.android.audiocycle.loader.BitmapLoader;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;

public class AlbumArtPlayerFragment extends MusicPlayerFragment {

	private ImageView albumArtView, panelStateView;
	private FrameLayout albumArtFrame;
	private TextView titleView, artistView;

	/**
	 * Built once in createRotationAnimator and set to null in onDestroy; while it is null,
	 * resumeRotation and pauseRotation do nothing.
	 */
	private ObjectAnimator rotationAnimator;

	private void createRotationAnimator() {
		// The guard makes repeat calls no-ops and requires the art view found in onCreateView.
		if (albumArtView != null && rotationAnimator == null) {

			// With a single value, the animator starts from the view's current rotation and turns
			// to 360 degrees, taking 4000 ms per repeat at constant speed.
			rotationAnimator = ObjectAnimator.ofFloat(albumArtView, View.ROTATION, 360);
			rotationAnimator.setRepeatCount(Animation.INFINITE);
			rotationAnimator.setInterpolator(new LinearInterpolator());
			rotationAnimator.setDuration(4000);
			// Started and then paused at once so it waits in a paused state; pause() only takes
			// effect on a started animator, and resume() later continues from there.
			rotationAnimator.start();

			pauseRotation();
		}
	}

	private void resumeRotation() {
		if (rotationAnimator != null) {
			// Animator pause and resume exist only from API 19; older versions fall back to
			// start(), which restarts the spin from its beginning.
			if (DisplayUtils.isKitKatOrLater()) {
				rotationAnimator.resume();
			} else {
				rotationAnimator.start();
			}
		}
	}

	private void pauseRotation() {
		if (rotationAnimator != null) {
			if (DisplayUtils.isKitKatOrLater()) {
				rotationAnimator.pause();
			} else {
				// Before KitKat, cancel() stops the spin at its current angle.
				rotationAnimator.cancel();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the spin and detaches the palette listener so no load callback reaches this
		// fragment after destruction; the RenderScript from onCreate is released as well.
		if (rotationAnimator != null) {
			rotationAnimator.cancel();
			rotationAnimator = null;
		}
		if (artLoader != null) {
			artLoader.setListener(null);
			artLoader.destroyRenderScript();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// If the base class returns no view, this fragment inflates its own layout.
		if (view == null) {
			view = inflater.inflate(getLayoutId(), container, false);
		}

		albumArtView = (ImageView) view.findViewById(R.id.album_art);
		albumArtFrame = (FrameLayout) view.findViewById(R.id.album_art_frame);
		panelStateView = (ImageView) view.findViewById(R.id.panel_state);
		titleView = (TextView) view.findViewById(R.id.title_song);
		artistView = (TextView) view.findViewById(R.id.artist_song);

		// Selected text views are needed for marquee scrolling of long titles and artist names.
		titleView.setSelected(true);
		artistView.setSelected(true);
		albumArtView.setOnTouchListener(touchListener);

		createRotationAnimator();

		// The frame starts hidden; applyPageOffset or onPageShowQueue reveals it.
		albumArtFrame.setVisibility(View.INVISIBLE);
		DrawableUtils.applyTint(panelStateView.getDrawable(), Color.WHITE);
		panelStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				collapsePanel();
			}
		});
		return view;
	}

	@Override
	public void applyPageOffset(final float pageFraction) {
		// A pageFraction of 0 keeps the sliding bar opaque and the art hidden, and 1 does the
		// reverse; at 0.25 the bar's alpha is 0.75 and the art and collapse button are at 0.25.
		if (slidingBar.getVisibility() == View.INVISIBLE) {
			slidingBar.setVisibility(View.VISIBLE);
		}
		slidingBar.setAlpha(1f - pageFraction);

		if (albumArtFrame.getVisibility() == View.INVISIBLE) {
			albumArtFrame.setVisibility(View.VISIBLE);
		}
		albumArtView.setAlpha(pageFraction);

		if (panelStateView.getVisibility() == View.INVISIBLE) {
			panelStateView.setVisibility(View.VISIBLE);
		}
		panelStateView.setAlpha(pageFraction);
	}

	@Override
	void updateTrackInfo() {
		super.updateTrackInfo();
		// Each track change reloads the art into the spinning view; the palette listener then
		// retints the title.
		artLoader.load(MusicUtils.getAlbumId(), albumArtView, 2);
		final String artist = MusicUtils.getArtistName();
		// MediaStore reports unknown artists with a placeholder string, which is replaced by the
		// localized unknown-artist label.
		final String artistName = MediaStore.UNKNOWN_STRING.equals(artist) ? getString(R.string.unknown_artist_name) : artist;
		titleView.setText(MusicUtils.getTitle());
		artistView.setText(artistName);
	}

	@Override
	public void updateAlbumArt() {
		super.updateAlbumArt();
		// Guarded because this can run after onDestroyView has cleared the art view.
		if (albumArtView != null) {
			artLoader.load(MusicUtils.getAlbumId(), albumArtView, 2);
		}
	}

	@Override
	public void onPageShowPlay() {
		// Collapsed state: only the sliding bar is visible.
		if (slidingBar != null) {
			slidingBar.setVisibility(View.VISIBLE);
		}
		if (albumArtFrame != null) {
			albumArtFrame.setVisibility(View.INVISIBLE);
		}
		if (panelStateView != null) {
			panelStateView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageShowQueue() {
		// Expanded state: the art frame and collapse button are shown and the sliding bar is
		// hidden.
		if (slidingBar != null) {
			slidingBar.setVisibility(View.INVISIBLE);
		}
		if (albumArtFrame != null) {
			albumArtFrame.setVisibility(View.VISIBLE);
		}
		if (panelStateView != null) {
			panelStateView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	void showPlayToggle() {
	}

	@Override
	void showQueueToggle() {
	}

	@Override
	int getLayoutId() {
		return R.layout.fragment_music_player_2;
	}

	@Override
	boolean hasArtPager() {
		return false;
	}

	@Override
	void onPlayerTick() {
		pauseRotation();
		MusicUtils.stopScrubbing();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with destroyRenderScript in onDestroy.
		artLoader.initRenderScript();
		// Built only if the base class has not already set an adapter.
		if (pagerAdapter == null) {
			pagerAdapter = new AlternatePagerAdapter(this);
		}
	}

	@Override
	void onPlayStateChanged() {
		// Keeps the spin in step with the playback state.
		if (MusicUtils.isPlaying()) {
			resumeRotation();
		} else {
			pauseRotation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start hides the art frame again until a page offset or the queue page reveals it.
		albumArtFrame.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroyView() {
		// Cleared so that late art and palette callbacks find null and skip their work.
		albumArtView = null;
		titleView = null;
		artistView = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume; onDestroy removes it.
		artLoader.setListener(paletteListener);
	}

	private final BitmapLoader.Listener paletteListener = new BitmapLoader.Listener() {
		@Override
		public void onLoaded(final Context context) {

			if (albumArtView != null) {
				final BitmapDrawable drawable = (BitmapDrawable) albumArtView.getDrawable();
				if (drawable != null) {
					final Bitmap bitmap = drawable.getBitmap();
					// Palette cannot read a recycled bitmap, so that case is skipped.
					if (bitmap != null && !bitmap.isRecycled()) {
						android.support.v7.graphics.Palette.from(bitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
							@Override
							public void onGenerated(final android.support.v7.graphics.Palette palette) {
								if (palette != null) {
									// Light vibrant is tried first; because a missing swatch
									// returns the white default, getting white falls back to
									// muted, and then to white itself if muted is missing too.
									int color = palette.getLightVibrantColor(Color.WHITE);
									if (color == Color.WHITE) {
										color = palette.getMutedColor(Color.WHITE);
									}
									if (titleView != null) {
										titleView.setTextColor(color);
									}
								}
							}
						});
					}
				}
			}
		}
	};

	// Holding the album art while playing pauses the rotation; a quick tap toggles playback
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {

		// Playback state captured at ACTION_DOWN, because togglePlayback during the gesture
		// changes what isPlaying reports.
		boolean wasPlaying = false;

		@Override
		public boolean onTouch(final View view, final MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				wasPlaying = MusicUtils.isPlaying();
				if (wasPlaying) {
					// Posts REFRESH_VIEWS 100 ms later; whether it is still queued at release
					// tells a hold from a tap.
					handler.sendEmptyMessageDelayed(REFRESH_VIEWS, 100);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Held while playing (the message already delivered, e.g. released at 300 ms):
				// resume the spin and toggle playback. Quick tap (message still queued) or not
				// playing: toggle only on ACTION_UP, so a cancelled quick gesture does nothing.
				if (wasPlaying && !handler.hasMessages(REFRESH_VIEWS)) {
					resumeRotation();
					MusicUtils.togglePlayback();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					MusicUtils.togglePlayback();
				}
				// Drops any pending message so a quick tap cannot fire the hold path later.
				handler.removeMessages(REFRESH_VIEWS);
				break;
			}
			// Consuming every event, including ACTION_DOWN, keeps ACTION_UP and ACTION_CANCEL
			// coming to this listener.
			return true;
		}
	};
}
