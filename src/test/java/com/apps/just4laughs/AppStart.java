/*
 * Robolectric smoke test of a cold start for a user who has never logged in. A loop moves the main
 * looper forward in 100 ms steps and acts on whatever the app asked for: queued services are
 * created and started, a permission request is granted in full, and a newly started activity
 * replaces the current screen. Each action, and each OkHttp call still running, resets a quiet
 * counter; the loop stops after five quiet rounds in a row or after 30 seconds. It then prints the
 * texts of the final screen and of any visible dialogs, and asserts that the app came to rest on
 * LoginActivity.
 */
package com.apps.just4laughs;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.apps.just4laughs.activities.LoginActivity;
import com.apps.just4laughs.utils.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the backend stand-in, then the manifest's launcher activity in
 * the app's Application, the main looper run, the permission prompt answered "Allow", each started
 * screen and service created, until nothing more happens. Prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void startsAtTheLoginScreenForANewUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.backend();
        System.out.println("[start] backend stand-in at " + app.getString(R.string.api_base_url));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[start] launcher: " + launch.getComponent().getClassName() + ", application: " + app.getClass().getName());
        ActivityController<? extends Activity> screen = open(launch, null);
        // Takes the OkHttp client behind ApiClient, so the loop can tell when requests are still
        // running on other threads.
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        // A wall-clock cap, so a screen that keeps starting work cannot hold the test forever.
        long end = System.currentTimeMillis() + 30000;
        // Setting quiet to -1 makes the loop's ++ bring it back to 0, so only five consecutive
        // rounds with no activity end the loop.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service;
            // Drains every service queued so far; each is created and started with start id 1.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                services.add(Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1));
                quiet = -1;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // Robolectric records a permission request as a started activity with this action, so
            // it is answered here instead of being built as a screen.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // The permission prompt: the user taps "Allow"; the screen pauses while it shows.
                ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
                System.out.println("[start] permission prompt, allowed: " + Arrays.toString(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // Pausing and resuming around the result mirrors the system dialog covering the
                // screen, so code that checks permissions in onResume sees them granted.
                screen.pause();
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                screen.resume();
                quiet = -1;
            } else if (next != null) {
                screen = open(next, screen);
                quiet = -1;
            } else if (http.dispatcher().runningCallsCount() > 0) {
                quiet = -1;
            }
            // idleFor only moves the looper's clock; this real sleep gives the OkHttp threads time
            // to deliver their responses.
            Thread.sleep(50);
        }
        System.out.println("[start] Screen: " + screen.get().getClass().getSimpleName());
        View decor = screen.get().getWindow().getDecorView();
        printTexts(decor);
        // Dialogs live in separate root windows outside the activity's decor view, so they are
        // found through the window manager's roots.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View window = WindowManagerGlobal.getInstance().getRootView(name);
            if (window != decor && window.getVisibility() == View.VISIBLE) {
                System.out.println("[screen] on top of it, a dialog:");
                printTexts(window);
            }
        }
        services.forEach(ServiceController::destroy); // the run ends: nothing left for other tests
        assertEquals(LoginActivity.class, screen.get().getClass());
    }

    /** Creates the started activity as Android does: the previous one pauses, then stops (and goes if finishing). */
    private static ActivityController<? extends Activity> open(Intent intent, ActivityController<? extends Activity> previous) throws Exception {
        System.out.println("[start] startActivity -> " + intent.getComponent().getShortClassName());
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (previous != null) {
            previous.stop();
            // Only a finishing screen is destroyed; others stay stopped, as they would on
            // Android's back stack.
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return next;
    }

    private static void printTexts(View view) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only visible wording is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[screen] " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
