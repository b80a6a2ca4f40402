/*
 * Player screen with a blurred album-art background, a floating play/pause button and a pop-up
 * volume slider bound to the music stream. When the art has loaded, Palette colours from the base
 * class's art view tint the progress bar and animate the button's background from the previous
 * colour. Repeat and shuffle buttons use the theme accent when active and white otherwise, reading
 * their modes from the playback service and ignoring any RemoteException. onCreate fetches the
 * AudioManager and the stream's maximum, which onCreateView then needs to set up the slider, so
 * the normal fragment order of onCreate before onCreateView is required.
 */
package com.velsara.android.audiocycle.ui.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.ApiKeys;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.BitmapLoader;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class ExpandedPlayerFragment extends MusicPlayerFragment {

	private FloatingActionButton songToggleFab;
	private ImageView blurBackView;
	private TextView titleView, artistView;
	private RelativeLayout topShadowView;
	private SeekBar volumeSeek;
	/**
	 * Fetched in onCreate; onCreateView and the slider listener depend on it.
	 */
	private AudioManager audioManager;
	/**
	 * Highest STREAM_MUSIC index, which makes the slider's range 0 to maxVolume.
	 */
	private int maxVolume;

	/**
	 * Background colour of the last palette, used as the start of the next tint animation; it
	 * starts at 0, which is fully transparent.
	 */
	private int lastColor = 0;

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
			// Only user drags change the system volume, because setProgress calls from code also
			// land here; flag 0 sets the volume without showing the system volume panel.
			if (fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
			// Any progress change cancels a pending REFRESH_VIEWS.
			if (handler.hasMessages(REFRESH_VIEWS)) {
				handler.removeMessages(REFRESH_VIEWS);
			}
		}

		@Override
		public void onStartTrackingTouch(final SeekBar bar) {
			handler.removeMessages(REFRESH_VIEWS);
		}

		@Override
		public void onStopTrackingTouch(final SeekBar bar) {
			handler.removeMessages(REFRESH_VIEWS);
			// After a drag ends, REFRESH_VIEWS is scheduled again 5000 ms later.
			handler.sendEmptyMessageDelayed(REFRESH_VIEWS, 5000);
		}
	};

	private final BitmapLoader.Listener paletteListener = new BitmapLoader.Listener() {
		@Override
		public void onLoaded(final Context context) {
			// Colours are read from the base class's albumArt view, not from the blurred
			// background.
			if (albumArt != null) {
				final BitmapDrawable drawable = (BitmapDrawable) albumArt.getDrawable();
				if (drawable != null) {
					final Bitmap bitmap = drawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						android.support.v7.graphics.Palette.from(bitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
							@Override
							public void onGenerated(final android.support.v7.graphics.Palette palette) {
								if (palette != null) {
									// White is the default, so getting white back means there is
									// no light vibrant swatch, and muted is tried next.
									int color = palette.getLightVibrantColor(Color.WHITE);
									if (color == Color.WHITE) {
										color = palette.getMutedColor(Color.WHITE);
									}
									tintSeekBar(color);
									// Semi-transparent black with alpha 200 is both the default
									// and the missing-swatch marker: vibrant is tried first, then
									// dark vibrant, and otherwise the black itself is used.
									final int requestedColor = Color.argb(200, 0, 0, 0);
									int newBgColor = palette.getVibrantColor(requestedColor);
									if (newBgColor == requestedColor) {
										newBgColor = palette.getDarkVibrantColor(requestedColor);
									}
									// lastColor is updated right after, so the next palette
									// animates on from this target.
									animateTint(lastColor, newBgColor);
									lastColor = newBgColor;
								}
							}
						});
					}
				}
			}
		}
	};

	private ValueAnimator colorAnimator = null;

	/**
	 * Cross-fades the FAB background tint from one ARGB colour to another over 500 ms.
	 */
	private void animateTint(final int from, final int to) {
		if (colorAnimator != null) {
			// cancel() on a running animator fires onAnimationEnd, which sets the field to null,
			// so the check below builds a fresh animator for the new pair.
			colorAnimator.cancel();
		}
		if (colorAnimator == null) {
			colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
			colorAnimator.setDuration(500);
			colorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

			colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator animator) {
					if (songToggleFab != null) {
						// Each frame applies the interpolated ARGB value as the FAB tint; this is
						// skipped once onDestroyView has cleared the button.
						songToggleFab.setBackgroundTintList(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
					}
				}
			});

			colorAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					colorAnimator = null;
				}
			});

			colorAnimator.start();
		}
	}

	private void tintSeekBar(final int color) {
		if (seekBar != null) {
			// seekBar belongs to the base class; its progress drawable must be a LayerDrawable
			// with a progressshape layer for the cast and lookup to work.
			final LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
			DrawableUtils.applyTint(progressDrawable.findDrawableByLayerId(R.id.progressshape), color);
			DrawableUtils.applyTint(seekBar.getThumb(), color);
		}
	}

	@Override
	public void onDestroy() {
		if (artLoader != null) {
			artLoader.destroyRenderScript();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(getLayoutId(), container, false);
		}

		songToggleFab = (FloatingActionButton) view.findViewById(R.id.song_toggle);
		titleView = (TextView) view.findViewById(R.id.title_song);
		artistView = (TextView) view.findViewById(R.id.artist_song);
		topShadowView = (RelativeLayout) view.findViewById(R.id.top_shadow);
		volumeSeek = (SeekBar) view.findViewById(R.id.volume_seek);
		// A faint white with alpha 30 and an opaque white make up the volume track.
		volumeSeek.setProgressDrawable(DrawableUtils.createProgressDrawable(Color.argb(30, 255, 255, 255),
				Color.WHITE));
		volumeSeek.setOnSeekBarChangeListener(seekListener);
		// The range comes from maxVolume read in onCreate, and progress starts at the current
		// music volume.
		volumeSeek.setMax(maxVolume);
		volumeSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		final ImageView panelStateView = (ImageView) view.findViewById(R.id.panel_state);

		titleView.setSelected(true);
		artistView.setSelected(true);

		// playToggleClickListener comes from the base class.
		songToggleFab.setOnClickListener(playToggleClickListener);
		blurBackView = (ImageView) view.findViewById(R.id.blur_back);
		// No click sound plays for the catch-all click below.
		blurBackView.setSoundEffectsEnabled(false);
		// Swallows clicks so they don't reach the views underneath
		blurBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			}
		});

		DrawableUtils.applyTint(panelStateView.getDrawable(), Color.WHITE);
		panelStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				collapsePanel();
			}
		});

		// Re-syncs the slider with the real volume first, since it may have changed elsewhere
		// while the slider was hidden.
		view.findViewById(R.id.volume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				handler.removeMessages(REFRESH_VIEWS);
				volumeSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				// A visible slider fades out, and a hidden one fades in and schedules
				// REFRESH_VIEWS after 5000 ms; both fades last 200 ms.
				if (volumeSeek.getVisibility() == View.VISIBLE) {
					AnimationUtils2.fadeTo(volumeSeek, 0f).setDuration(200);
				} else {
					AnimationUtils2.fadeTo(volumeSeek, 1f).setDuration(200);
					handler.sendEmptyMessageDelayed(REFRESH_VIEWS, 5000);
				}
			}
		});
		return view;
	}

	@Override
	public void applyPageOffset(final float pageFraction) {
		// A pageFraction of 0 shows only the sliding bar, and 1 shows only the pager and top
		// shadow; at 0.6 the bar's alpha is 0.4 and the other two are at 0.6.
		if (slidingBar.getVisibility() == View.INVISIBLE) {
			slidingBar.setVisibility(View.VISIBLE);
		}
		if (nowPlayingPager.getVisibility() == View.INVISIBLE) {
			nowPlayingPager.setVisibility(View.VISIBLE);
		}
		if (topShadowView.getVisibility() == View.INVISIBLE) {
			topShadowView.setVisibility(View.VISIBLE);
		}
		slidingBar.setAlpha(1f - pageFraction);
		nowPlayingPager.setAlpha(pageFraction);
		topShadowView.setAlpha(pageFraction);

	}

	@Override
	void updatePlayPauseButtons() {
		try {
			// A null service shows the play icons; a RemoteException leaves both buttons as they
			// were.
			if (service != null && service.isPlaying()) {
				songToggleFab.setImageResource(R.drawable.draw_pause_icon_small);
				// musicToggleButton is the base class's larger toggle and is kept in step with the
				// FAB.
				musicToggleButton.setImageResource(R.drawable.ic_pause_white_48dp);
			} else {
				songToggleFab.setImageResource(R.drawable.ic_play_arrow_white_36dp);
				musicToggleButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
			}
			songToggleFab.invalidate();
		} catch (final RemoteException ignored) {
		}
	}

	@Override
	void updateRepeatButton() {
		if (service != null) {
			try {
				// REPEAT_CURRENT gives an accent repeat-one icon, REPEAT_ALL an accent repeat
				// icon, and any other mode a white repeat icon.
				switch (service.getRepeatMode()) {
				case MusicPlaybackService.REPEAT_CURRENT:
					repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
							R.drawable.ic_repeat_one_white_24dp, ThemeUtils.getColorAccent(getActivity())));
					break;
				case MusicPlaybackService.REPEAT_ALL:
					repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
							R.drawable.ic_repeat_white_24dp, ThemeUtils.getColorAccent(getActivity())));
					break;
				default:
					repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
							R.drawable.ic_repeat_white_24dp, Color.WHITE));
					break;
				}
				repeatButton.invalidate();
			} catch (final RemoteException ignored) {
			}
		}
	}

	@Override
	void updateShuffleButton() {
		if (service != null) {
			try {
				// Only SHUFFLE_NONE shows white; any other shuffle mode uses the accent.
				if (service.getShuffleMode() == MusicPlaybackService.SHUFFLE_NONE) {
					shuffleButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
							R.drawable.ic_shuffle_white_24dp, Color.WHITE));
				} else {
					shuffleButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
							R.drawable.ic_shuffle_white_24dp, ThemeUtils.getColorAccent(getActivity())));
				}
				shuffleButton.invalidate();
			} catch (final RemoteException ignored) {
			}
		}
	}

	@Override
	void updateTrackInfo() {
		super.updateTrackInfo();
		final String artist = MusicUtils.getArtistName();
		final String artistName = MediaStore.UNKNOWN_STRING.equals(artist) ? getString(R.string.unknown_artist_name) : artist;
		titleView.setText(MusicUtils.getTitle());
		artistView.setText(artistName);
		// The art goes into the blurred background; the palette from the loaded art then tints the
		// slider and the FAB.
		artLoader.load(MusicUtils.getAlbumId(), blurBackView, 0);
	}

	@Override
	public void updateAlbumArt() {
		super.updateAlbumArt();
		// Both checks are needed because this can run outside the view's lifetime.
		if (blurBackView != null && artLoader != null) {
			artLoader.load(MusicUtils.getAlbumId(), blurBackView, 0);
		}
	}

	@Override
	public void onPageShowPlay() {
		if (slidingBar != null) {
			slidingBar.setVisibility(View.VISIBLE);
		}
		if (nowPlayingPager != null) {
			nowPlayingPager.setVisibility(View.INVISIBLE);
		}
		if (topShadowView != null) {
			topShadowView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageShowQueue() {
		if (slidingBar != null) {
			slidingBar.setVisibility(View.INVISIBLE);
		}
		if (nowPlayingPager != null) {
			nowPlayingPager.setVisibility(View.VISIBLE);
		}
		if (topShadowView != null) {
			topShadowView.setVisibility(View.VISIBLE);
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
		return R.layout.fragment_music_player_1;
	}

	@Override
	boolean hasSongToggle() {
		return false;
	}

	@Override
	void onPlayerTick() {
		// Hides an open volume slider with a 200 ms fade.
		if (volumeSeek != null && volumeSeek.getVisibility() == View.VISIBLE) {
			AnimationUtils2.fadeTo(volumeSeek, 0f).setDuration(200);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with destroyRenderScript in onDestroy.
		artLoader.initRenderScript();
		// Sets the static ApiKeys.blurRadius to 24, which is shared with everything that reads it,
		// and leaves it at that value after destroy.
		ApiKeys.blurRadius = 24f;
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Read once here, so the slider range does not follow any later change in the stream's
		// maximum.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroyView() {
		// Cleared so the tint animator and art loads skip their work once the view is gone.
		songToggleFab = null;
		blurBackView = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on each resume so art-load callbacks reach the palette logic.
		artLoader.setListener(paletteListener);
	}
}
