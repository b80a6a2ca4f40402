/*
 * Bottom sheet that searches online videos for the track now playing and lists them with
 * thumbnails. onCreate starts a background task that builds the search request from a saved base
 * address, asks for five results and parses them. setupDialog inflates the sheet at a 160 dp peek
 * height with the list invisible. When the task finishes, whether or not it succeeded,
 * hideProgress fades out the progress container and fades in the list, and 200 ms later
 * animHandler grows the peek height to 350 dp. Tapping a row opens that video's watch page, and
 * the fragment's pause, resume and destroy steps drive the adapter's image loader.
 */
package com.velsara.android.audiocycle.ui.sheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsara.android.audiocycle.ApiKeys;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.image.ImageLoader;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.ui.view.DividerDecoration;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.NetworkUtils;
import com.velsara.android.audiocycle.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSheetFragment extends BottomSheetDialogFragment {

	private BottomSheetBehavior sheetBehavior;
	private FrameLayout progressContainer;
	private RecyclerView videoList;
	private VideoAdapter adapter;

	private int peekHeight;
	private int expandedHeight;

	private Context context;

	/** Setting that holds the address of the online video search (a test points it at a local stand-in). */
	public static final String SEARCH_URL_KEY = "video_search_url";

	private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

		@Override
		public void onSlide(View bottomSheet, float slideOffset) {

		}

		@Override
		public void onStateChanged(View bottomSheet, int newState) {
			// Dismissing here means that swiping the sheet fully hidden also ends the dialog
			// fragment.
			if (newState == BottomSheetBehavior.STATE_HIDDEN) {
				dismiss();
			}
		}
	};

	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);

		View contentView = View.inflate(getContext(), R.layout.fragment_video_sheet, null);
		dialog.setContentView(contentView);

		progressContainer = (FrameLayout) contentView.findViewById(R.id.progress_container);

		// The content view's parent is the sheet container inside the dialog's CoordinatorLayout,
		// and its layout params carry the BottomSheetBehavior. Without one, sheetBehavior stays
		// null and the later height animation has no effect.
		CoordinatorLayout.LayoutParams params =
				(CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

		CoordinatorLayout.Behavior behavior = params.getBehavior();
		if (behavior != null && behavior instanceof BottomSheetBehavior) {
			sheetBehavior = (BottomSheetBehavior) behavior;
			// Example: at a density of 2, 160 dp gives a 320 px peek height, which is also the
			// start value for animHandler.
			peekHeight = DisplayUtils.dpToPx(getActivity(), 160);
			sheetBehavior.setPeekHeight(peekHeight);
			sheetBehavior.setBottomSheetCallback(sheetCallback);
		}

		videoList = (RecyclerView) contentView.findViewById(R.id.my_recycler_view);
		videoList.setHasFixedSize(true);
		videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter already exists because onCreate runs before the dialog is set up. The list
		// starts at alpha 0 and only becomes visible when hideProgress fades it in.
		videoList.setAdapter(adapter);
		videoList.setAlpha(0F);
		DividerDecoration divider = new DividerDecoration(getActivity(), R.drawable.view_divider);
		videoList.addItemDecoration(divider);

		final TextView title = (TextView) contentView.findViewById(R.id.title);
		String trackTitle = MusicUtils.getTrackName();
		// isEmpty is also true for null, so a missing track name falls back to the placeholder
		// string too.
		if(TextUtils.isEmpty(trackTitle)) {
			trackTitle = getString(R.string.unknown_track_title);
		}
		title.setText(trackTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		adapter = new VideoAdapter(getActivity());
		// The fetch starts before any view exists, so onResult must cope with a list view that has
		// not been created yet.
		loader.start(new Object[0]);

		expandedHeight = DisplayUtils.dpToPx(getActivity(), 350);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(adapter != null) adapter.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null) adapter.resume();
	}

	@Override
	public void onDestroy() {
		// Nulling the adapter makes onResult skip setItems if the background fetch finishes after
		// destroy.
		if(adapter != null) {
			adapter.release();
			adapter = null;
		}
		super.onDestroy();
	}

	private void hideProgress() {
		AnimatorSet alphaSet = new AnimatorSet();

		ObjectAnimator progressAlpha = ObjectAnimator.ofFloat(progressContainer, View.ALPHA, 0);
		// Moves the container up by its own height plus 60 dp while it fades out and shrinks to
		// scale 0 over 400 ms. With a 200 px container at density 2, the offset is -(200 + 120) =
		// -320 px.
		ObjectAnimator progressTranslationY = ObjectAnimator.ofFloat(progressContainer, View.TRANSLATION_Y, -
				(progressContainer.getHeight() + DisplayUtils.dpToPx(context, 60)));

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f);

		ObjectAnimator progressScale = ObjectAnimator.ofPropertyValuesHolder(progressContainer, pvhX, pvhY);
		ObjectAnimator appearList = ObjectAnimator.ofFloat(videoList, View.ALPHA, 1f);

		alphaSet.playTogether(progressAlpha, progressTranslationY, progressScale, appearList);

		alphaSet.setDuration(400);
		alphaSet.setInterpolator(new AccelerateInterpolator());
		alphaSet.start();
		// At the end the container is set GONE, so the invisible, zero-scale view no longer takes
		// space.
		alphaSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				if(progressContainer != null) {
					progressContainer.setVisibility(View.GONE);
				}
			}
		});

		// The peek height growth starts 200 ms in, halfway through the 400 ms fade.
		animHandler.sendEmptyMessageDelayed(0, 200);
	}

	private List<VideoItem> fetchVideos() throws IOException, JSONException {
		String trackName = MusicUtils.getTrackName();
		String sanitizedUrlSong = StringUtils.sanitizeUrl(trackName);
		String key = ApiKeys.YOUTUBE_KEY;
		// The base address comes from the SEARCH_URL_KEY setting and defaults to the YouTube Data
		// API search endpoint. The query asks for the snippet and id parts and at most five
		// results, with the track name passed through StringUtils.sanitizeUrl.
		String url = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(SEARCH_URL_KEY, "https://www.googleapis.com/youtube/v3/search") +
				"?key=" + key +
				"&q=" + sanitizedUrlSong +
				"&part=snippet,id" +
				"&maxResults=5";
		String result = NetworkUtils.fetchText(url);
		JSONObject mainObject = new JSONObject(result);
		JSONArray itemsArr = mainObject.getJSONArray("items");
		ArrayList<VideoItem> videos = new ArrayList<>();
		// Every item must have id.videoId, snippet.title and snippet.thumbnails.medium.url. If any
		// of them is absent, getJSONObject or getString throws JSONException and the whole search
		// yields no list rather than a partial one.
		for (int i = 0; i < itemsArr.length(); i++) {
			JSONObject itemObj = itemsArr.getJSONObject(i);
			JSONObject itemId = itemObj.getJSONObject("id");
			String videoId = itemId.getString("videoId");

			JSONObject snippet = itemObj.getJSONObject("snippet");
			String title = snippet.getString("title");
			JSONObject thumbnails = snippet.getJSONObject("thumbnails");
			JSONObject medium = thumbnails.getJSONObject("medium");
			String thumbnailUrl = medium.getString("url");

			videos.add(new VideoItem(title, videoId, thumbnailUrl));
		}

		return videos;
	}

	// Grows the sheet from the peek height to the expanded height
	private Handler animHandler = new Handler() {

		// Steps the peek height as an int from peekHeight to expandedHeight over 300 ms, for
		// example from 320 to 700 px at density 2, and sets it on every frame. Without a
		// BottomSheetBehavior the frames do nothing.
		@Override
		public void handleMessage(final Message msg) {
			ValueAnimator animator = ValueAnimator.ofInt(peekHeight, expandedHeight);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					if (sheetBehavior != null) {
						Integer value = (Integer) animation.getAnimatedValue();
						sheetBehavior.setPeekHeight(value);
					}
				}
			});
			animator.setDuration(300);
			animator.start();
		}
	};

	private CallbackTask loader = new CallbackTask(new CallbackTask.TaskCallback() {
		@Override
		public Object doInBackground(Object... params) {

			List<VideoItem> videoList = null;
			// Any failure, whether network, JSON or anything else, is printed and turned into a
			// null result.
			try {
				videoList = fetchVideos();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return videoList;
		}

		@Override
		public void onResult(Object result) {
			List<VideoItem> videoList = (List<VideoItem>) result;
			// A null list leaves the adapter empty, but hideProgress still runs, so a failed
			// search shows an empty list instead of a lasting progress view. The null checks cover
			// a result that arrives after onDestroy or before setupDialog has created the list.
			if(videoList != null && adapter != null) {
				adapter.setItems(videoList);
				if(VideoSheetFragment.this.videoList != null) {
					VideoSheetFragment.this.videoList.setAdapter(adapter);
					VideoSheetFragment.this.videoList.setVisibility(View.VISIBLE);
				}
			}

			hideProgress();
		}
	});

	private static class VideoItem {

		String title;
		String videoId;
		String thumbnailUrl;

		VideoItem(String title, String videoId, String thumbnailUrl) {
			this.title = title;
			this.videoId = videoId;
			this.thumbnailUrl = thumbnailUrl;
		}
	}

	private static class VideoAdapter extends RecyclerView.Adapter {

		private ImageLoader imageLoader;
		private Context context;
		private List<VideoItem> items;

		/**
		 * The tinted movie icon is converted to a bitmap and given to the loader as its loading
		 * image, and the cache is initialized before any row is bound.
		 */
		VideoAdapter(Context context) {
			imageLoader = new ImageLoader(context);
			Drawable drawable = DrawableUtils.tintDrawable(context, R.drawable.ic_movie_black_24dp,
					Color.parseColor("#E1F5FE"));
			Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
			imageLoader.setLoadingImage(bitmap);
			imageLoader.setContext(context);
			imageLoader.setReleased(false);
			imageLoader.initCache();
			this.context =context;
		}

		@Override
		public int getItemCount() {
			// Stays zero until setItems runs, so no rows are drawn before results arrive or after
			// release.
			return items != null ? items.size() : 0;
		}

		public VideoHolder createHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_sheet_video_clip, parent, false);
			return new VideoHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((VideoHolder) holder, position);
		}

		public void bindItem(VideoHolder holder, int position) {
			VideoItem item = items.get(position);
			holder.titleView.setText(item.title);
			imageLoader.loadImage(holder.thumbnail, item.thumbnailUrl);
		}

		/**
		 * Keeps the caller's list itself rather than a copy, so release clears that same list.
		 */
		public void setItems(List<VideoItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			ImageView thumbnail;
			TextView titleView;

			public VideoHolder(View itemView) {
				super(itemView);

				itemView.setOnClickListener(this);

				thumbnail = (ImageView) itemView.findViewById(R.id.icon);
				titleView = (TextView) itemView.findViewById(R.id.line1);
			}

			@Override
			public void onClick(View v) {
				// getLayoutPosition indexes the current items. The ACTION_VIEW intent goes to
				// whichever app handles the watch web address for that video id.
				String videoId = items.get(getLayoutPosition()).videoId;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.youtube.com/watch?v=" + videoId));
				context.startActivity(intent);
			}
		}

		public void resume() {
			if(imageLoader != null) {
				imageLoader.setExitEarly(false);
			}
		}

		/**
		 * Called from the fragment's onPause: it sets the loader to exit early and flushes its
		 * cache, and resume clears the exit flag again.
		 */
		public void pause() {
			if(imageLoader != null) {
				imageLoader.setPauseWork(false);
				imageLoader.setExitEarly(true);
				imageLoader.flushCache();
			}
		}

		/**
		 * Called from onDestroy: it clears the result list, marks the loader released and closes
		 * its cache, then drops every reference, so later pause or resume calls find null and do
		 * nothing.
		 */
		public void release() {
			if(items != null) {
				items.clear();
				items = null;
			}
			if(imageLoader != null) {
				imageLoader.setReleased(true);
				imageLoader.closeCache();
				imageLoader = null;
			}
			if(context != null) context = null;
		}
	}
}
