/*
 * Widget provider whose every update binds a tap on the video_widget view to opening
 * VideoPermissionActivity1, then applies that layout to all ids passed in. It holds no state and
 * never changes what it shows.
 */
package com.velsara.android.audiocycle.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.permission.VideoPermissionActivity1;

public class VideoWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_video);

        Intent intent = new Intent(context, VideoPermissionActivity1.class);
        remoteViews.setOnClickPendingIntent(R.id.video_widget,
                PendingIntent.getActivity(context, 0, intent, 0));

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

    }
}
