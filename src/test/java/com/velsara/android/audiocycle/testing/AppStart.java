package com.velsara.android.audiocycle.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.activities.permission.MusicPermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app under Robolectric as the launcher does, and shows what is on a screen.
 * Fill the fake media database (FakeMediaProvider helpers) after {@link #registerMedia()} and before {@link #start()}.
 */
public final class AppStart {

    private static Application mediaRegisteredFor;
    private static ActivityController<? extends Activity> followed;

    private AppStart() {
    }

    /** Registers FakeMediaProvider under the authority "media" for this test. */
    public static void registerMedia() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        mediaRegisteredFor = RuntimeEnvironment.getApplication();
    }

    /**
     * Launches MusicPermissionActivity with storage access granted, follows the intent it starts
     * into the next activity (built and set up) and returns that activity.
     */
    public static Activity start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (mediaRegisteredFor != app) {
            registerMedia();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return follow(Robolectric.buildActivity(MusicPermissionActivity.class).setup().get());
    }

    /** Builds and sets up the activity that {@code from} started last, and lets its loaders deliver. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started nothing");
        }
        Class<? extends Activity> nextClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        followed = Robolectric.buildActivity(nextClass, next).setup();
        Activity activity = followed.get();
        // Let the loaders' background work deliver to the screen
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The controller of the screen last returned by start() or follow(), to pause and resume it (leave, come back). */
    public static ActivityController<? extends Activity> controller() {
        return followed;
    }

    /** Lets MusicUtils.bindService reach a real MusicPlaybackService (call before start()). */
    public static void bindPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));
    }

    /** Picks an item of the library's drawer and follows into the screen it starts. */
    public static Activity drawer(Activity hub, int itemId) throws ClassNotFoundException {
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the drawer's delay
        return follow(hub);
    }

    /** The visible texts of a view tree, one per line, indented by depth. */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                for (int i = 0; i < depth; i++) {
                    out.append("  ");
                }
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
