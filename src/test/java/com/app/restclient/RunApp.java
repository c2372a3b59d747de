/*
 * Runs the app as a launcher start would and then walks it to the screen it settles on. It first
 * starts the push and notification services and points the app's share-notification URL at the
 * second one. It then resolves the launcher activity and keeps starting each activity the app asks
 * for, clicking through onboarding and skipping intents that name no activity. The final screen is
 * laid out at 720x1280, its visible texts are printed, and it is drawn into a PNG file.
 */
package com.app.restclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.restclient.ui.onboarding.OnboardingActivity;
import com.app.restclient.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import notificationserver.NotificationServer;
import pushserver.PushServer;

/**
 * Starts the app in Robolectric as the launcher would, goes on through onboarding to the screen
 * the app settles on, prints that screen's texts and writes it as a PNG (-Dscreen=path, default
 * target/screen.png). Not part of the test suite: run it with -Dtest=RunApp (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // The push tester's services run here as a stand-in (stubs/pushserver): its address and a server key for the form.
        PushServer pushServer = PushServer.start();
        // The printed address and server key are what gets typed into the push form by hand.
        System.out.println("Push services: " + pushServer.getUrl() + ", server key " + pushServer.issueServerKey());
        // The app's notification service for shared collections, as a stand-in (stubs/notificationserver).
        AppConstants.SHARE_NOTIFICATION_URL = NotificationServer.start().getUrl();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity finds the package's launcher activity; its class name is then set on the
        // intent so start can load it.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = start(intent);
        // The loop ends only once no new activity was started and the current one is not
        // onboarding.
        while (true) {
            // A first launch shows onboarding: page on with "next", then press the finish button.
            if (activity instanceof OnboardingActivity && !activity.isFinishing()) {
                View next = activity.findViewById(R.id.nextImage);
                (next.getVisibility() == View.VISIBLE ? next : activity.findViewById(R.id.finishButton)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            // A permission request (the REST home asks to post notifications) names no activity.
            if (started != null && started.getComponent() == null) {
                continue;
            }
            if (started != null) {
                activity = start(started);
            } else if (!(activity instanceof OnboardingActivity)) {
                break;
            }
        }
        View root = activity.getWindow().getDecorView();
        // 720x1280 px is the configured 360x640 dp screen at xhdpi's factor of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the "screen" system property, with target/screen.png as the
        // fallback.
        File file = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        // The component is never null here, because the loop skips intents that lack one.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window, so the decor view can be measured, laid out and drawn
        // later.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void printTexts(View view) {
        // Hidden or off-screen views are skipped along with their whole subtree, so only text
        // actually on screen is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
