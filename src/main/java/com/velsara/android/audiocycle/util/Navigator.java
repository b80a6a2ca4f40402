/*
 * Static entry points that turn a UI action into either a dialog shown through a fragment manager
 * or an activity started with data packed into intent extras. Dialog helpers build the dialog,
 * often set the calling fragment as its target with a request code, and hand it to showDialog,
 * which discards any failure to show. Item openers read the chosen element of a model list by
 * index and copy its fields into extras; the album, artist, genre and playlist openers send ids as
 * decimal strings. Album and artist openers each share one private method that also covers the
 * currently playing track when given no list. No state is kept between calls.
 */
package com.velsara.android.audiocycle.util;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.model.Album;
import com.velsara.android.audiocycle.model.Artist;
import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.model.GenreItem;
import com.velsara.android.audiocycle.model.Playlist;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.model.VideoItem;
import com.velsara.android.audiocycle.ui.dialogs.AddToPlaylistDialog;
import com.velsara.android.audiocycle.ui.dialogs.AlbumArtDialog;
import com.velsara.android.audiocycle.ui.dialogs.AppUpdateDialog;
import com.velsara.android.audiocycle.ui.dialogs.ConfirmDeleteDialog;
import com.velsara.android.audiocycle.ui.dialogs.CreatePresetDialog;
import com.velsara.android.audiocycle.ui.dialogs.DeletePlaylistsDialog;
import com.velsara.android.audiocycle.ui.dialogs.DeletePresetDialog;
import com.velsara.android.audiocycle.ui.dialogs.DeleteTracksDialog;
import com.velsara.android.audiocycle.ui.dialogs.KitkatEditAlertDialog;
import com.velsara.android.audiocycle.ui.dialogs.LyricsSearchDialog;
import com.velsara.android.audiocycle.ui.dialogs.MessageDialog;
import com.velsara.android.audiocycle.ui.dialogs.RateAppDialog;
import com.velsara.android.audiocycle.ui.dialogs.RenamePlaylistDialog;
import com.velsara.android.audiocycle.ui.dialogs.SetRingtoneDialog;
import com.velsara.android.audiocycle.ui.dialogs.SleepTimerDialog;
import com.velsara.android.audiocycle.ui.dialogs.SongInfoDialog;
import com.velsara.android.audiocycle.ui.dialogs.SortOrderDialog;
import com.velsara.android.audiocycle.ui.activities.music.EditMetaDataActivity;
import com.velsara.android.audiocycle.ui.activities.music.EqualizerActivity;
import com.velsara.android.audiocycle.ui.activities.music.LyricsDisplayActivity;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.activities.music.QueueActivity;
import com.velsara.android.audiocycle.ui.activities.music.SearchActivity;
import com.velsara.android.audiocycle.ui.activities.video.FolderVideoActivity;
import com.velsara.android.audiocycle.ui.activities.video.VideoPlaybackActivity;
import com.velsara.android.audiocycle.ui.player.MusicPlayerFragment;
import com.velsara.android.audiocycle.ui.sheet.ActionSheet;
import com.velsara.android.audiocycle.ui.sheet.VideoSheetFragment;

import java.util.List;

public final class Navigator {

    /**
     * Request code 9 is also used by the sort order, delete playlists and delete tracks dialogs,
     * so a fragment that targets several of them gets the same code from each.
     */
    public static void showRenameDialog(final long playlistId, final Fragment src) {
        final DialogFragment frag = RenamePlaylistDialog.newInstance(playlistId);
        frag.setTargetFragment(src, 9);
        Navigator.showDialog(frag, src.getFragmentManager(), "rename");
    }

    /**
     * Passing a null list makes openAlbumOrCurrent take its current-track branch, where the index
     * 0 is never read.
     */
    public static void openCurrentAlbum(final Context context) {
        openAlbumOrCurrent(context, null, 0);
    }

    /**
     * The context must be an AppCompatActivity or the cast before startActivityForResult throws
     * ClassCastException; the result returns to that activity with request code 0, not to any
     * fragment.
     */
    public static void openEditMetaData(final Context context, final String path, final String title, final String album, final String artist) {
        final Intent intent = new Intent(context, EditMetaDataActivity.class);
        intent.putExtra("title_edit_key", title);
        intent.putExtra("album_edit_key", album);
        intent.putExtra("artist_edit_key", artist);
        intent.putExtra("path_key", path);
        ((AppCompatActivity) context).startActivityForResult(intent, 0);
    }

    /**
     * A null list here falls through to the current-album branch instead of opening the item at
     * index.
     */
    public static void openAlbum(final Context context, final List<Album> albums, final int index) {
        openAlbumOrCurrent(context, albums, index);
    }

    /**
     * Any Throwable from show, such as the IllegalStateException raised once the manager has saved
     * its state, is dropped, so every caller returns normally whether or not the dialog appeared.
     */
    private static void showDialog(final DialogFragment frag, final FragmentManager fragmentManager, final String tag) {
        try {
            frag.show(fragmentManager, tag);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Code 2 identifies preset creation to the target; deleting a preset uses 3.
     */
    public static void showCreatePresetDialog(final Fragment src) {
        final DialogFragment frag = new CreatePresetDialog();
        frag.setTargetFragment(src, 2);
        Navigator.showDialog(frag, src.getFragmentManager(), "add");
    }

    /**
     * No target fragment is set, so the dialog has no link back to src beyond sharing its fragment
     * manager.
     */
    public static void showRingtoneDialog(final Fragment src, final long songId, final String title) {
        Navigator.showDialog(SetRingtoneDialog.newInstance(title, songId), src.getFragmentManager(), "ringtone");
    }

    public static void showSortOrderDialog(final Fragment src, final String sortOrder) {
        final DialogFragment frag = SortOrderDialog.newInstance(sortOrder);
        frag.setTargetFragment(src, 9);
        Navigator.showDialog(frag, src.getFragmentManager(), "sort_order");
    }

    /**
     * Codes 102 here and 101 for the lyrics search are distinct from the shared code 9.
     */
    public static void showAlbumArtDialog(final Fragment src, final String album, final String artist, final long albumId) {
        final DialogFragment frag = AlbumArtDialog.newInstance(album, artist, albumId);
        frag.setTargetFragment(src, 102);
        Navigator.showDialog(frag, src.getFragmentManager(), "album_art");
    }

    public static void showTrackInfoDialog(final Fragment src, final String album, final String artist, final long songId, final String title) {
        // newInstance takes the values in the order id, artist, album, title, which differs from
        // this method's parameter order.
        Navigator.showDialog(SongInfoDialog.newInstance(songId, artist, album, title), src.getFragmentManager(), "info");
    }

    public static void showLyricsSearchDialog(final Fragment src, final String title, final String artist, final String album) {
        final DialogFragment frag = LyricsSearchDialog.newInstance(title, artist, album);
        frag.setTargetFragment(src, 101);
        Navigator.showDialog(frag, src.getFragmentManager(), "search_lyrics");
    }

    /**
     * index must be valid for trackList or List.get throws; only the title and id of that song
     * reach the dialog.
     */
    public static void showTrackRingtoneDialog(final Fragment src, final List<Song> trackList, final int index) {
        Navigator.showDialog(SetRingtoneDialog.newInstance(trackList.get(index).title, trackList.get(index).id), src.getFragmentManager(), "ringtone");
    }

    public static void showDeletePlaylistDialog(final Fragment src, final long[] playlistIds) {
        final DialogFragment frag = DeletePlaylistsDialog.newInstance(playlistIds);
        frag.setTargetFragment(src, 9);
        Navigator.showDialog(frag, src.getFragmentManager(), "delete_playlist");
    }

    public static void showRateDialog(final AppCompatActivity activity) {
        Navigator.showDialog(new RateAppDialog(), activity.getSupportFragmentManager(), "rate");
    }

    /**
     * musicPlayerFragment must implement ActionSheet.ItemListener or the cast throws
     * ClassCastException. A fragment not yet added has a null tag, so getTag supplies null as the
     * tag here.
     */
    public static void showSelectionDialog(final MusicPlayerFragment musicPlayerFragment) {
        final ActionSheet actionSheet = new ActionSheet();
        actionSheet.setListener((ActionSheet.ItemListener) musicPlayerFragment);
        showDialog(actionSheet, musicPlayerFragment.getFragmentManager(), actionSheet.getTag());
    }

    /**
     * Opens the same dialog as showTrackInfoDialog, but the four values come from the song at
     * index.
     */
    public static void showTrackInfoFromList(final List<Song> trackList, final Fragment src, final int index) {
        final Song song = trackList.get(index);
        final long id = song.id;
        final String album = song.album;
        final String artist = song.artist;
        final String title = song.title;
        Navigator.showDialog(SongInfoDialog.newInstance(id, artist, album, title), src.getFragmentManager(), "info");
    }

    public static void showDeleteTracksDialog(final long[] trackIds, final String name, final Fragment src) {
        final DialogFragment frag = DeleteTracksDialog.newInstance(name, trackIds);
        frag.setTargetFragment(src, 9);
        Navigator.showDialog(frag, src.getFragmentManager(), "delete");
    }

    /**
     * The real flag is forwarded to ConfirmDeleteDialog unchanged; the target gets request code 1,
     * the same code showEditDialog uses.
     */
    public static void showDeleteVideoDialog(final long[] videoIds, final String name, final Fragment src, final boolean real) {
        final DialogFragment frag = ConfirmDeleteDialog.newInstance(name, videoIds, real);
        frag.setTargetFragment(src, 1);
        Navigator.showDialog(frag, src.getFragmentManager(), "delete_video");
    }

    /**
     * As with the album, null selects the current-artist branch and the 0 is unused.
     */
    public static void openCurrentArtist(final Context context) {
        openArtistOrCurrent(context, null, 0);
    }

    public static void openArtist(final Context context, final List<Artist> artists, final int index) {
        openArtistOrCurrent(context, artists, index);
    }

    public static void showEditDialog(final Fragment src) {
        final DialogFragment frag = new KitkatEditAlertDialog();
        frag.setTargetFragment(src, 1);
        Navigator.showDialog(frag, src.getFragmentManager(), "edit");
    }

    public static void showMessageDialog(final Fragment src, final String message) {
        Navigator.showDialog(MessageDialog.newInstance(message), src.getFragmentManager(), "msg_dialog");
    }

    public static void showPlaylistMenuDialog(final Fragment src, final long[] trackIds) {
        Navigator.showDialog(AddToPlaylistDialog.newInstance(trackIds), src.getFragmentManager(), "playlist_menu");
    }

    /**
     * Package-private, unlike the other helpers, so only classes in this util package can call it.
     */
    static void showAppUpdateDialog(final AppCompatActivity activity) {
        Navigator.showDialog(new AppUpdateDialog(), activity.getSupportFragmentManager(), "app_update");
    }

    /**
     * Nothing links the sheet back to the player fragment; only its fragment manager is borrowed,
     * and the tag is null as in showSelectionDialog.
     */
    public static void showOptionsDialog(final MusicPlayerFragment musicPlayerFragment) {
        final VideoSheetFragment actionSheet = new VideoSheetFragment();
        Navigator.showDialog(actionSheet, musicPlayerFragment.getFragmentManager(), actionSheet.getTag());
    }

    public static void openSearch(final Context context) {
        // The bundle from makeCustomAnimation fades the search screen in and the current one out
        // instead of using the default transition.
        context.startActivity(new Intent(context, SearchActivity.class), ActivityOptions.makeCustomAnimation(context, R.anim.fade_in, R.anim.fade_out).toBundle());
    }

    public static void openGenre(final Context context, final List<GenreItem> list, final int index) {
        final long id = list.get(index).id;
        final String name = list.get(index).name;
        final int songCount = list.get(index).songCount;
        final Intent intent = new Intent(context, ProfileTracksActivity.class);
        // The id travels as a string, so genre id 7 becomes the extra "7", while the song count
        // stays an int.
        intent.putExtra("genre_id", id + "");
        intent.putExtra("genre_name", name);
        intent.putExtra("no_of_song_genre", songCount);
        context.startActivity(intent);
    }

    public static void showDeletePresetDialog(final Fragment src) {
        final DialogFragment frag = new DeletePresetDialog();
        frag.setTargetFragment(src, 3);
        Navigator.showDialog(frag, src.getFragmentManager(), "delete_preset");
    }

    public static void openEqualizer(final Context context) {
        final Intent intent = new Intent(context, EqualizerActivity.class);
        // With both flags, an EqualizerActivity already in the task has the activities above it
        // finished and receives the intent in onNewIntent rather than a second instance being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openPlaylist(final Context context, final List<Playlist> list, final int index) {
        final long id = list.get(index).id;
        final String name = list.get(index).name;
        final int songCount = list.get(index).songCount;
        // Negative ids are skipped silently, so a playlist with id -1 opens nothing; id 0 still
        // opens.
        if (id >= 0L) {
            final Intent intent = new Intent(context, ProfileTracksActivity.class);
            intent.putExtra("playlist_song_id", id + "");
            intent.putExtra("playlist_name", name);
            intent.putExtra("no_of_song_playlist", songCount);
            context.startActivity(intent);
        }
    }

    public static void showSleepTimerDialog(final Fragment src) {
        final SleepTimerDialog frag = new SleepTimerDialog();
        frag.setTargetFragment(src, 100);
        Navigator.showDialog(frag, src.getFragmentManager(), "timer");
    }

    public static void openQueue(final Context context) {
        final Intent intent = new Intent(context, QueueActivity.class);
        // Same flag pair as openEqualizer, so an existing queue screen is brought back instead of
        // a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Folders are identified by name and path rather than a numeric id.
     */
    public static void openFolder(final Context context, final List<Folder> list, final int index) {
        final String name = list.get(index).getName();
        final String path = list.get(index).getPath();
        final int songCount = list.get(index).getSongCount();
        final Intent intent = new Intent(context, ProfileTracksActivity.class);
        intent.putExtra("folder_name_id", name);
        intent.putExtra("folder_path", path);
        intent.putExtra("folder_song_count", songCount);
        context.startActivity(intent);
    }

    public static void openLyrics(final Context context) {
        final Intent intent = new Intent(context, LyricsDisplayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openVideo(final Context context, final List<VideoItem> list, final int index) {
        final Intent intent = new Intent(context, VideoPlaybackActivity.class);
        // The whole list goes across as parallel ids, titles and paths, and index marks the
        // starting item, so the playback screen can move to neighbouring videos; for index 2 the
        // third entry of each is the first to play.
        intent.putExtra("video_ids_array", ListUtils.getVideoIds(list));
        intent.putExtra("video_position", index);
        intent.putExtra("video_title", ListUtils.getVideoTitles(list));
        intent.putExtra("video_path", ListUtils.getVideoPaths(list));
        context.startActivity(intent);
    }

    public static void shareApp(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The body is the share message followed by the store listing address built from the
        // running package name, with blank lines around them.
        intent.putExtra(Intent.EXTRA_TEXT, "\n" + context.getString(R.string.share_app_msg) + "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n\n");
        // createChooser makes the system list the apps that accept text/plain, titled with the
        // share_with string.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)));
    }

    public static void openVideoFolder(final Context context, final List<Folder> list, final int index) {
        final Intent intent = new Intent(context, FolderVideoActivity.class);
        // Unlike openFolder, only the path and name are sent, with no song count.
        intent.putExtra("video_path_id", list.get(index).getPath());
        intent.putExtra("video_folder_id", list.get(index).getName());
        context.startActivity(intent);
    }

    public static void openFacebookPage(final Context context) {
        // The page opens in whatever app handles ACTION_VIEW for that address; if none does,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
    }

    // Without a list, opens the album of the track that is currently playing.
    private static void openAlbumOrCurrent(final Context context, final List<Album> list, final int index) {
        // A non-null list takes every value from the Album model, and nothing is queried.
        if (list != null) {
            final String name = list.get(index).name;
            final String artist = list.get(index).artist;
            final String year = list.get(index).year;
            final int songCount = list.get(index).songCount;
            final long id = list.get(index).id;
            final Intent intent = new Intent(context, ProfileTracksActivity.class);
            intent.putExtra("album_id", id + "");
            intent.putExtra("album_name", name);
            intent.putExtra("album_artist_name", artist);
            intent.putExtra("album_year", year);
            intent.putExtra("no_of_song_album", songCount);
            context.startActivity(intent);
        } else {
            // The current track's album id drives two lookups through context for year and song
            // count, while name and artist come straight from the current track.
            final long albumId = MusicUtils.getCurrentAlbumId();
            final String year = MusicUtils.getAlbumYear(context, albumId);
            final int songCount = MusicUtils.getAlbumSongCount(context, albumId);
            final Intent intent = new Intent(context, ProfileTracksActivity.class);
            // Both branches fill the same five keys, so ProfileTracksActivity receives one shape
            // of extras either way.
            intent.putExtra("album_id", albumId + "");
            intent.putExtra("album_name", MusicUtils.getCurrentAlbumName());
            intent.putExtra("album_artist_name", MusicUtils.getCurrentArtistName());
            intent.putExtra("album_year", year);
            intent.putExtra("no_of_song_album", songCount);
            context.startActivity(intent);
        }
    }

    // Without a list, opens the artist of the track that is currently playing.
    private static void openArtistOrCurrent(final Context context, final List<Artist> list, final int index) {
        if (list != null) {
            final long id = list.get(index).id;
            final String name = list.get(index).name;
            final int songCount = list.get(index).songCount;
            final Intent intent = new Intent(context, ProfileTracksActivity.class);
            intent.putExtra("artist_id", id + "");
            intent.putExtra("artist_name", name);
            intent.putExtra("no_of_song_artist", songCount);
            context.startActivity(intent);
        } else {
            // Only the song count needs a lookup with context; the id and name come from the
            // current track.
            final long artistId = MusicUtils.getCurrentArtistId();
            final Intent intent = new Intent(context, ProfileTracksActivity.class);
            intent.putExtra("artist_id", artistId + "");
            intent.putExtra("artist_name", MusicUtils.getCurrentArtistName());
            intent.putExtra("no_of_song_artist", MusicUtils.getArtistSongCount(context, artistId));
            context.startActivity(intent);
        }
    }
}
