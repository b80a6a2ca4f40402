/*
 * Lets the user reorder the music library tabs and show or hide them. The fragment reads each
 * tab's enabled flag and position from preferences, builds six TabItem objects in the stored
 * order, and shows them in a RecyclerView. The adapter handles switch toggles, and an
 * ItemTouchHelper handles drag moves. Toggles are written to preferences immediately, while the
 * new order is written only in onPause, and the options menu's reset item restores the defaults.
 * Every reset, toggle or move sets the static tabsChanged flag.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.dragdrop.AdapterMoveListener;
import com.velsara.android.audiocycle.dragdrop.SwipeTouchCallback;
import com.velsara.android.audiocycle.dragdrop.ViewHolderAction;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;

public class TabsPrefActivity extends SettingsActivity {
    /**
     * Set to true on every reset, switch toggle and drag move. This class never sets it back to
     * false.
     */
    public static boolean tabsChanged = false;

    @Override
    protected Fragment createFragment() {
        return new TabsPrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_music_tabs_customisation_title);
    }

    @Override
    protected boolean shouldShowOverflowIcon() {
        return true;
    }

    public static class TabsPrefFragment extends Fragment implements ViewHolderAction {
        /**
         * Created in onActivityCreated and set to null in onDetach, together with itemTouchHelper,
         * so both are only usable between those two callbacks.
         */
        private TabsAdapter tabsAdapter;
        // the ui related
        private RecyclerView recyclerView;
        private ItemTouchHelper itemTouchHelper;

        // loads the colored tab icons
        private Drawable loadTintedIcon(int resId) {
            // The tint comes from the current theme's accent color, so all six icons share that
            // color.
            Drawable drawable = ContextCompat.getDrawable(getActivity(), resId);
            DrawableUtils.applyTint(drawable, ThemeUtils.getColorAccent(getActivity()));
            return drawable;
        }

        // builds the tab items
        private ArrayList<TabItem> buildTabItems() {
            // Each localized label doubles as a preference key prefix. For a label of Albums,
            // visibility is read from Albumschecked (default true) and the slot from Albumspos
            // (default: its index in this array).
            String[] labels = {
                    getString(R.string.folders_title), getString(R.string.tracks_title),
                    getString(R.string.albums_title), getString(R.string.artists_title),
                    getString(R.string.genres_title), getString(R.string.playlist_title)
            };

            TabItem folderTab = new TabItem(
                    loadTintedIcon(R.drawable.ic_folder_white_24dp), labels[0],
                    Prefs.getBoolean(labels[0] + "checked", true, getActivity()));
            TabItem trackTab = new TabItem(
                    loadTintedIcon(R.drawable.ic_audiotrack_white_24dp), labels[1],
                    Prefs.getBoolean(labels[1] + "checked", true, getActivity()));
            TabItem albumTab = new TabItem(
                    loadTintedIcon(R.drawable.ic_album_white_24dp), labels[2],
                    Prefs.getBoolean(labels[2] + "checked", true, getActivity()));
            TabItem artistTab = new TabItem(
                    loadTintedIcon(R.drawable.ic_mic_white_24dp), labels[3],
                    Prefs.getBoolean(labels[3] + "checked", true, getActivity()));
            TabItem genreTab = new TabItem(
                    loadTintedIcon(R.drawable.ic_speaker_white_24dp), labels[4],
                    Prefs.getBoolean(labels[4] + "checked", true, getActivity()));
            TabItem playListTab = new TabItem(
                    loadTintedIcon(R.drawable.ic_playlist_add_white_24dp), labels[5],
                    Prefs.getBoolean(labels[5] + "checked", true, getActivity()));

            ArrayList<TabItem> tabs = new ArrayList<>(6);

            // set the tabs in right order
            TabItem[] tabItems = new TabItem[6];
            // Each tab goes into the array slot named by its stored position, so the list comes
            // out in saved order. With the defaults, folders land in slot 0 and playlists in slot
            // 5. If albums was dragged to the top and saved, albums reads 0 and folders 1. This
            // relies on the six stored positions being the numbers 0 to 5 with none repeated,
            // which is what saveTabOrder and resetTabs write.
            tabItems[Prefs.getInt(labels[0] + "pos", 0, getActivity())] = folderTab;
            tabItems[Prefs.getInt(labels[1] + "pos", 1, getActivity())] = trackTab;
            tabItems[Prefs.getInt(labels[2] + "pos", 2, getActivity())] = albumTab;
            tabItems[Prefs.getInt(labels[3] + "pos", 3, getActivity())] = artistTab;
            tabItems[Prefs.getInt(labels[4] + "pos", 4, getActivity())] = genreTab;
            tabItems[Prefs.getInt(labels[5] + "pos", 5, getActivity())] = playListTab;

            // Collections.addAll keeps array order, so each list index equals that tab's position.
            Collections.addAll(tabs, tabItems);
            return tabs;
        }

        // reset all tabs to default settings
        private void resetTabs() {
            String[] labels = {
                    getString(R.string.folders_title), getString(R.string.tracks_title),
                    getString(R.string.albums_title), getString(R.string.artists_title),
                    getString(R.string.genres_title), getString(R.string.playlist_title)
            };
            // write default values to prefs
            for (int i = 0; i < 6; i++) {
                // Every tab is written as visible at its own index, the same values buildTabItems
                // uses as defaults. The list is then rebuilt so the adapter shows the restored
                // order.
                Prefs.putBoolean(labels[i] + "checked", true, getActivity());
                Prefs.putInt(labels[i] + "pos", i, getActivity());
            }
            // and back to ui
            tabsAdapter.setTabs(buildTabItems());
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Id 1 is the reset entry added in onCreateOptionsMenu. Every other id goes to the
            // default handling.
            if (item.getItemId() == 1) {
                // reset tab settings
                resetTabs();
                // and flag the tabs as changed
                tabsChanged = true;
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Clearing these references releases the adapter, which holds the activity context,
            // and the touch helper once the fragment leaves its activity.
            tabsAdapter = null;
            itemTouchHelper = null;
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            // Called by a row's view holder when its drag handle is pressed. itemTouchHelper is
            // set in onActivityCreated, before any row exists to be touched.
            itemTouchHelper.startDrag(holder);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // This runs after onCreateView, so recyclerView is already assigned. The adapter gets
            // this fragment as its drag starter.
            tabsAdapter = new TabsAdapter(getActivity(), buildTabItems(), this);
            recyclerView.setAdapter(tabsAdapter);

            // The callback is built with the adapter as its move listener, and attaching the
            // helper links it to this list's touch events.
            DragOnlyCallback tabsCallback = new DragOnlyCallback(tabsAdapter);
            itemTouchHelper = new ItemTouchHelper(tabsCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this call, onCreateOptionsMenu is not invoked and the reset item never
            // appears.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Id 1 ties this item to the check in onOptionsItemSelected.
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.settings_default);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.view_recycler, parent, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // This tells RecyclerView that its own size does not depend on the adapter's contents,
            // so item changes do not force a relayout of the list itself.
            recyclerView.setHasFixedSize(true);

            return rootView;
        }

        @Override
        public void onPause() {
            // Drag moves only reorder the in-memory list, and this is where that order reaches
            // preferences, whatever way the user leaves the screen. Visibility toggles were
            // already saved when they were made.
            super.onPause();
            // commit the new tab positions
            tabsAdapter.saveTabOrder();
        }

        private static class TabItem {
            /**
             * Changed in place by the switch listener, so the adapter's list always holds the
             * current visibility.
             */
            boolean enabled;
            Drawable icon;
            String label;

            TabItem(Drawable icon, String label, boolean enabled) {
                this.label = label;
                this.icon = icon;
                this.enabled = enabled;
            }
        }

        /**
         * No swipe in this adapter.
         */
        private static class DragOnlyCallback extends SwipeTouchCallback {
            /**
             * The adapter is handed to the shared callback as its move listener, and only the
             * swipe and long-press behaviour is overridden.
             */
            DragOnlyCallback(AdapterMoveListener adapter) {
                super(adapter);
            }

            // disable item dismiss on swipe
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            // enable dragging items
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        }

        /**
         * Adapter used for tab customisation.
         */
        private static class TabsAdapter extends RecyclerView.Adapter implements
                AdapterMoveListener {
            /**
             * Not final, because setTabs replaces the list after a reset. The order of this list
             * is what saveTabOrder writes.
             */
            private ArrayList<TabItem> tabs;
            private final Context context;
            /**
             * In this screen this is the fragment, which starts a drag when a row's handle is
             * pressed.
             */
            private final ViewHolderAction dragStarter;

            TabsAdapter(Context context, ArrayList<TabItem> tabs, ViewHolderAction dragger) {
                this.tabs = tabs;
                this.context = context;
                this.dragStarter = dragger;
            }

            /**
             * Used to prevent disabling all music tabs.
             *
             * @return false if all tabs are disabled otherwise true.
             */
            private boolean hasEnabledTab() {
                // Returns as soon as one enabled tab is found. For flags false, false, true the
                // loop stops at index 2 and the method returns true.
                int i = 0;
                // get the first enabled tab
                while (i < tabs.size() && !tabs.get(i).enabled) {
                    i++;
                }
                // i equals the size if no tab is enabled
                if (i == tabs.size()) {
                    return false;
                } else {
                    return true;
                }
            }

            /**
             * Replaces the current tabs with new data.
             *
             * @param tabs the new tabs.
             */
            public void setTabs(ArrayList<TabItem> tabs) {
                this.tabs = tabs;
                // A full refresh is used because the whole list has been replaced.
                notifyDataSetChanged();
            }

            /**
             * Save the new tab order.
             */
            private void saveTabOrder() {
                for (int i = 0; i < tabs.size(); i++) {
                    // Each tab's position is its list index. If albums moves from index 2 to 0, it
                    // is stored as 0, and folders and tracks are stored as 1 and 2.
                    Prefs.putInt(tabs.get(i).label + "pos", i, context);
                }
            }

            @Override
            public int getItemCount() {
                return tabs.size();
            }

            /**
             * Every row inflates the same layout. viewType is passed through but not used.
             */
            public TabViewHolder createTabHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_tabs_customization, parent, false);
                return new TabViewHolder(v);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return createTabHolder(parent, type);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindTab((TabViewHolder) holder, position);
            }

            public void bindTab(TabViewHolder holder, int position) {
                // The listener below captures this TabItem, so a toggle updates the tab that was
                // bound here.
                final TabItem tab = tabs.get(position);

                holder.titleView.setText(tab.label);
                holder.iconView.setImageDrawable(tab.icon);

                // The listener is replaced on every bind, so it always refers to this row's tab.
                // When the last visible tab is switched off, enabled becomes false and
                // hasEnabledTab fails, so a toast shows and setChecked(true) runs this listener
                // again with true. That second run saves true, so the preferences never store
                // every tab as hidden.
                holder.toggleSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    tabsChanged = true;
                    // can happen if the user toggles the switch
                    tab.enabled = isChecked;
                    if (hasEnabledTab()) {
                        Prefs.putBoolean(tab.label + "checked", isChecked, context);
                    } else {
                        // immediately re-enable toggle to save one music tab
                        Toast.makeText(context, R.string.music_tab_selection, Toast.LENGTH_SHORT).show();
                        holder.toggleSwitch.setChecked(true);
                        tab.enabled = true;
                    }
                });
                // The listener is attached before this call, so it runs whenever the recycled
                // switch held a different state.
                holder.toggleSwitch.setChecked(tab.enabled);

                // listener for item click
                holder.itemView.setOnClickListener(view -> {
                    // Tapping anywhere on the row flips the switch, which goes through the same
                    // listener and its last-tab guard.
                    if (holder.toggleSwitch.isChecked()) {
                        holder.toggleSwitch.setChecked(false);
                    } else {
                        holder.toggleSwitch.setChecked(true);
                    }
                });
            }

            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // The item moves one step at a time through adjacent swaps, so the items in
                // between shift by one instead of trading places. From 1 to 4, it swaps 1 with 2,
                // then 2 with 3, then 3 with 4: the item ends at 4 and the items formerly at 2, 3
                // and 4 move up one. Equal positions swap nothing.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(tabs, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(tabs, i, i - 1);
                    }
                }

                // Only the list and the view change here. The new order is saved in onPause.
                notifyItemMoved(fromPosition, toPosition);
                tabsChanged = true;

                return true;
            }

            @Override
            public void onItemDismiss(int position) { }

            class TabViewHolder extends RecyclerView.ViewHolder
                    implements View.OnTouchListener {
                TextView titleView;
                ImageView dragHandleView, iconView;
                SwitchCompat toggleSwitch;

                TabViewHolder(View itemView) {
                    super(itemView);
                    titleView = (TextView) itemView
                            .findViewById(R.id.tab);

                    dragHandleView = (ImageView) itemView
                            .findViewById(R.id.drag_handle);

                    iconView = (ImageView) itemView
                            .findViewById(R.id.icon);

                    toggleSwitch = (SwitchCompat) itemView
                            .findViewById(R.id.tabs_switch);

                    // An alpha of 100 out of 255 draws the handle dimmed.
                    dragHandleView.setImageAlpha(100);

                    dragHandleView.setOnTouchListener(this);
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts as soon as the handle is pressed, without waiting for a long
                    // press. Returning false lets the event continue to other handlers.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragStarter.onStartDrag(this);
                    }
                    return false;
                }
            }
        }
    }
}
