/*
 * Robolectric tests of what happens when the app starts. On the first launch, OnboardingActivity
 * pages through three screens and its finish button starts MainActivity. A second launch finishes
 * at once and forwards there straight away. The second test writes a configurations node to the
 * app's realtime database and signs in as the admin address. It runs RestController.onCreate
 * again, then checks that the premium features reached the local DAO, that UPI_ID was set and that
 * the admin email was written under chats/admin/email. tearDown blanks the AppConstants fields
 * that the start fills.
 */
package com.app.restclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.FirebaseConfigurations;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.storage.StorageDaoTest;
import com.app.restclient.ui.chat.ChatTest;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.ui.onboarding.OnboardingActivity;
import com.app.restclient.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.refer.ReferTest;
import app.ui.fragments.EnvironmentTest;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // These are static fields, so they are reset to empty so that no admin address or UPI id
        // carries into the next test.
        AppConstants.ADMIN_EMAIL = "";
        AppConstants.UPI_ID = "";
    }

    @Test
    public void firstLaunchShowsOnboardingThenMainScreen_laterLaunchGoesStraightThere() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Two clicks move the pager from page 0 to page 2. Idling the main looper lets the posted
        // paging work finish before the current item is read.
        onboarding.findViewById(R.id.nextImage).performClick();
        onboarding.findViewById(R.id.nextImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        onboarding.findViewById(R.id.finishButton).performClick();

        Intent main = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Finish both starts MainActivity and finishes the onboarding activity.
        assertTrue(onboarding.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(activity.navigationView.getMenu().findItem(R.id.nav_rest));

        OnboardingActivity second = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // The same application state now makes onboarding finish during setup and forward straight
        // to MainActivity.
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startReadsTheConfigurationForTheAdminAndThePremiumFeatures() throws Exception {
        // Waiting here keeps the first start's queued work from running alongside the
        // configuration write and the second onCreate.
        StorageDaoTest.awaitAppStart();
        FirebaseConfigurations configurations = new FirebaseConfigurations();
        configurations.setAdmin_email("support@example.com");
        configurations.setUpi_address("support@upi");
        configurations.setPremium_features(Arrays.asList(EnvironmentTest.premium("TAB", "More tabs", 20)));
        RestController app = RestController.getInstance();
        app.getDatabase().getReference().child("configurations").setValue(configurations);
        ReferTest.signIn("uid9", "support@example.com", "Support");
        // The app's next start, with the admin signed in.
        app.onCreate();

        // Waits for the work this second onCreate queued, such as storing the premium features,
        // before the DAO is read.
        StorageDaoTest.awaitAppStart();
        List<String> rows = new ArrayList<>();
        for (Object row : EnvironmentTest.dao().getAllPremiumFeatures()) {
            // Each row is flattened to id, title and points. The check uses contains because other
            // rows may also be present.
            rows.add(((PremiumFeature) row).getId() + " " + ((PremiumFeature) row).getTitle() + " " + ((PremiumFeature) row).getPoints());
        }
        assertTrue(rows.contains("TAB More tabs 20"));
        assertEquals("support@upi", AppConstants.UPI_ID);
        // ChatTest.read returns the node's snapshot directly, so the check needs no callback.
        assertEquals("support@example.com", ChatTest.read("chats/admin/email").getValue(String.class));
    }
}
