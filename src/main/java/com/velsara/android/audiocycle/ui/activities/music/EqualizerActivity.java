/*
 * Shows an equalizer page and an effects page beneath the sliding player panel, switched by a
 * bottom navigation bar. Both pages share one container and stay once added: a switch shows the
 * chosen page and hides the other instead of replacing it. onResume makes the panel's equalizer
 * button collapse the panel. When a static restart flag is set, the next resume updates the audio
 * engine and relaunches this screen.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.AdUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.activities.base.SlidingPanelActivity;
import com.velsara.android.audiocycle.ui.effects.EffectsFragment;
import com.velsara.android.audiocycle.ui.effects.EqualizerFragment;
import com.velsara.android.audiocycle.ui.effects.NoEqualizerFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class EqualizerActivity extends SlidingPanelActivity {

    /**
     * The tags are the simple class names. The equalizer tag is also given to NoEqualizerFragment,
     * so one lookup finds whichever of the two was added.
     */
    private final static String equalizerTag = EqualizerFragment.class.getSimpleName();
    private final static String effectsTag = EffectsFragment.class.getSimpleName();
    /**
     * Static, so it outlives this instance; once set, the next resume that reaches the check below
     * relaunches the screen.
     */
    public static boolean restartOnResume = false;

    /**
     * Starts at 0, which matches no menu id, so the first tap on any item, even the equalizer
     * already shown, runs showFragment.
     */
    private int selectedItemId;

    /**
     * Shows or adds the page for the given menu id in one transaction, then hides the other page,
     * if present, in a second transaction; both fade. Any other id commits nothing.
     */
    private void showFragment(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        switch (id) {

            case R.id.action_equalizer:
                if (fm.findFragmentByTag(equalizerTag) != null) {
                    transaction.show(fm.findFragmentByTag(equalizerTag)).commit();
                } else {
                    // equalizerAvailable is read only when the page is first added; a page that
                    // already exists keeps its type.
                    transaction.add(R.id.fragmentContainer, MusicPlaybackService.equalizerAvailable ? new EqualizerFragment() : new NoEqualizerFragment(), equalizerTag).commit();
                }

                if (fm.findFragmentByTag(effectsTag) != null) {
                    // Example: moving from effects to equalizer shows the equalizer page and hides
                    // the effects page, which keeps its views for the next switch.
                    fm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).hide(fm.findFragmentByTag(effectsTag)).commit();
                }
                break;

            case R.id.action_effects:
                if (fm.findFragmentByTag(effectsTag) != null) {
                    transaction.show(fm.findFragmentByTag(effectsTag)).commit();
                } else {
                    transaction.add(R.id.fragmentContainer, new EffectsFragment(), effectsTag).commit();
                }

                if (fm.findFragmentByTag(equalizerTag) != null) {
                    fm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).hide(fm.findFragmentByTag(equalizerTag)).commit();
                }
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the fade replaces the default closing animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected int getPanelLayoutId() {
        return R.layout.slide_equalizer;
    }

    @Override
    public void onBackPressed() {
        AdUtils.maybeShowInterstitial(this, AdUtils.adLimitFirst);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; ThemedActivity skips its own selection for this class, so
        // this theme stays.
        setTheme(R.style.equalizer_theme);
        super.onCreate(savedInstanceState);

        final BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Each create shows and checks the equalizer page, so a recreated screen always starts
        // there.
        showFragment(R.id.action_equalizer);
        bottomNavigation.getMenu().findItem(R.id.action_equalizer).setChecked(true);

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        boolean handled = false;
                        final int id = item.getItemId();

                        // A tap on the current item is reported as not handled and does nothing.
                        // Otherwise the items are checked by hand, so only the tapped one stays
                        // checked.
                        if (id != selectedItemId) {
                            for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
                                MenuItem menuItem = bottomNavigation.getMenu().getItem(i);

                                if (menuItem.getItemId() == id) {
                                    menuItem.setChecked(true);
                                } else if (menuItem.isChecked()) {
                                    menuItem.setChecked(false);
                                }
                            }
                            showFragment(id);
                            selectedItemId = id;
                            handled = true;
                        }
                        return handled;
                    }
                }
        );

        // The back arrow calls finish directly, skipping onBackPressed, so neither the
        // interstitial call nor the panel collapse runs.
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FragmentManager fm = getSupportFragmentManager();
        // After the base teardown, each tagged page still registered is removed in its own
        // transaction.
        if (fm.findFragmentByTag(equalizerTag) != null) {
            fm.beginTransaction().remove(fm.findFragmentByTag(equalizerTag)).commit();
        }
        if (fm.findFragmentByTag(effectsTag) != null) {
            fm.beginTransaction().remove(fm.findFragmentByTag(effectsTag)).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a panel fragment or its button the method returns here, which also skips the
        // restart check below.
        if (panelFragment == null || panelFragment.getEqualizerButton() == null)
            return;

        panelFragment.getEqualizerButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On this screen the equalizer button only closes an expanded or anchored panel;
                // in any other state it does nothing.
                if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout
                        .getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        if (restartOnResume) {
            // Cleared first, so the relaunched instance, which shares the static flag, does not
            // restart again.
            restartOnResume = false;
            MusicUtils.updateAudioEngine(); // the service reads the choice, so the new screen finds its effects
            // The same intent is reused, so the new instance receives the same extras.
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            // The no-animation flag and the zero transitions around finish override the fade that
            // this class's finish sets, so the swap is not animated.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }
}
