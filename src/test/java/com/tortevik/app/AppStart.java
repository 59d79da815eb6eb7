package com.tortevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerStandIn;

/**
 * The README's start command: Robolectric starts the manifest's application (TortevikApp), then
 * the launcher activity, with the server stand-in running, and this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.workManager();
        try (ServerStandIn server = Host.server(false)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.idle();
            WebView webView = (WebView) activity.binding.webView;
            System.out.println("application: " + activity.getApplication().getClass().getName());
            System.out.println("activity:    " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
            System.out.println("server:      " + server.origin() + " (stand-in)");
            System.out.println("WebView:     " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("native state sent to the page: " + activity.buildState().toString(2));
        }
    }
}
