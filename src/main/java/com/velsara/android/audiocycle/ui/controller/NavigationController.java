/*
 * Builds and runs the music library screen's navigation drawer. It styles the drawer and its
 * header from the saved background theme, then maps each menu selection to a numbered message for
 * a private Handler that opens the matching screen or action. The listener checks the item and
 * closes the drawer right away, and the Handler does the launch 250 ms later on the same thread.
 * The public methods reset the checked item to home, show or hide the shop and top-free entries,
 * or close the drawer.
 */
package com.velsara.android.audiocycle.ui.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.firebase.InviteHelper;
import com.velsara.android.audiocycle.ui.activities.InAppBillingActivity;
import com.velsara.android.audiocycle.ui.activities.OfferActivity;
import com.velsara.android.audiocycle.ui.activities.ScrollAdsActivity;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.permission.VideoPermissionActivity1;
import com.velsara.android.audiocycle.ui.activities.preference.PrefActivity;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class NavigationController {

  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  private MusicLibraryActivity activity;

  public NavigationController(MusicLibraryActivity activity) {
    this.activity = activity;

    // Both views are looked up once here, so the activity's layout must already contain them;
    // checkHomeItem, setPremiumItemsVisible and closeDrawer all act on these references.
    navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
    drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    drawerLayout.setBackground(ThemeUtils.getBackgroundDrawable(activity));

    setupNavigation(activity);
  }

  private void setupNavigation(final Context context) {
    View view = navigationView.getHeaderView(0);
    view.setBackground(DrawableUtils.createBackgroundGradient(context));
    navigationView.setBackground(ThemeUtils.getBackgroundDrawable(context));

    // Theme 1 tints icons with the accent color and draws text as white at alpha 200 of 255 (about
    // 78% opaque). Theme 2 uses the same icon tint with fully opaque white text. Any other value
    // tints icons with a fixed color and leaves the text color at the view's default.
    int theme = Prefs.getBackgroundTheme(context);
    if (theme == 1) {
      navigationView.setItemIconTintList(ColorStateList.valueOf(ThemeUtils.getColorAccent(context)));
      navigationView.setItemTextColor(ColorStateList.valueOf(Color.argb(200, 255, 255, 255)));
    } else if (theme == 2) {
      navigationView.setItemIconTintList(ColorStateList.valueOf(ThemeUtils.getColorAccent(context)));
      navigationView.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
    } else {
      navigationView.setItemIconTintList(ColorStateList.valueOf(Color.parseColor("#607D8B")));
    }

    // One handler serves every selection, and its context is the activity given to the
    // constructor.
    final NavigationHandler handler = new NavigationHandler(context);

    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each code here must match a case in NavigationHandler.handleMessage; for example,
        // nav_shop posts 3, which starts InAppBillingActivity. A posted message runs only after
        // this listener returns, so closeDrawers below has already been called when the launch
        // happens.
        switch (id) {
          case R.id.nav_home:
            handler.sendEmptyMessageDelayed(0, 250);
            break;
          case R.id.nav_setting:
            handler.sendEmptyMessageDelayed(1, 250);
            break;
          case R.id.nav_invite:
            handler.sendEmptyMessageDelayed(6, 250);
            break;
          case R.id.nav_share:
            handler.sendEmptyMessageDelayed(4, 250);
            break;
          case R.id.nav_shop:
            handler.sendEmptyMessageDelayed(3, 250);
            break;
          case R.id.nav_video:
            handler.sendEmptyMessageDelayed(5, 250);
            break;
          case R.id.nav_top_free:
            handler.sendEmptyMessageDelayed(7, 250);
            break;
          // Unmatched items post nothing, but they are still checked and still close the drawer.
          default:
            break;
        }
        item.setChecked(true);
        drawerLayout.closeDrawers();
        return true;
      }
    });
  }

  /**
   * Unchecks settings, invite and top-free and checks home; the share, shop and video items are
   * not touched here.
   */
  public void checkHomeItem() {
    if (navigationView != null) {
      navigationView.getMenu().findItem(R.id.nav_setting).setChecked(false);
      navigationView.getMenu().findItem(R.id.nav_invite).setChecked(false);
      navigationView.getMenu().findItem(R.id.nav_top_free).setChecked(false);
      navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
    }
  }

  public void setPremiumItemsVisible(boolean visible) {
    if (navigationView != null) {
      navigationView.getMenu().findItem(R.id.nav_shop).setVisible(visible);
      navigationView.getMenu().findItem(R.id.nav_top_free).setVisible(visible);
    }
  }

  public void closeDrawer() {
    drawerLayout.closeDrawer(Gravity.START);
  }

  /**
   * Turns message codes into actions: codes 0, 1, 3, 5 and 7 each start an activity, 4 shares the
   * app, and 6 either sends an invite or opens the offer screen.
   */
  private static class NavigationHandler extends Handler {

    private final Context context;

    NavigationHandler(Context context) {
      this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          context.startActivity(new Intent(context, MusicLibraryActivity.class));
          break;
        case 1:
          context.startActivity(new Intent(context, PrefActivity.class));
          break;
        case 4:
          Navigator.shareApp(context);
          break;
        case 3:
          context.startActivity(new Intent(context, InAppBillingActivity.class));
          break;
        case 5:
          context.startActivity(new Intent(context, VideoPermissionActivity1.class));
          break;
        case 6:
          // The cast requires the context to be an AppCompatActivity. When DisplayUtils.canInvite
          // is false, OfferActivity is started instead of the invite flow.
          if (DisplayUtils.canInvite(context)) {
            InviteHelper.sendInvite((AppCompatActivity) context);
          } else {
            context.startActivity(new Intent(context, OfferActivity.class));
          }
          break;
        case 7:
          context.startActivity(new Intent(context, ScrollAdsActivity.class));
          break;
        default:
          break;
      }
    }
  }
}
