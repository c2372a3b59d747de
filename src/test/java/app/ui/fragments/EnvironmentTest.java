/*
 * Tests environments and environment variables end to end: the EnvironmentDialog, the Environments
 * screen, free-use counting for the premium features, the sync job, and substituting a variable
 * into a request URL. Every test starts from freshInstall. It waits for earlier start work,
 * empties all tables and reruns the app's start steps, with ENVIRONMENT and ENVIRONMENT_VARIABLE
 * configured as premium. The static helpers configure, premium, dao, idle, text and waitFor are
 * shared with the other test classes. Database writes happen on background threads, so checks poll
 * through waitFor, which idles the main looper on every round, instead of reading once.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Event;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.FirebaseConfigurations;
import com.app.restclient.models.Header;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.services.SyncJobService;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.StorageDaoTest;
import com.app.restclient.ui.login.LoginActivity;
import com.app.restclient.ui.chat.ChatTest;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.dialog.EnvironmentDialog;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import app.refer.ReferTest;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    /**
     * The database outlives each test's app in this host: start from a fresh install's, made by
     * the app's own first start once the earlier start work is done.
     */
    @Before
    public void freshInstall() throws Exception {
        // Waiting first keeps work left over from the previous app start from writing into the
        // tables after they are cleared.
        StorageDaoTest.awaitAppStart();
        StorageDaoTest.resetInstance();
        // Clearing removes whatever the first start seeded. loadSettings and setUp then run the
        // seeding steps again on the empty tables.
        AppDatabase.getInstance(RestController.getInstance()).clearAllTables();
        RestController.getInstance().loadSettings();
        Utility.getInstance().setUp("Rest Client");
        // The admin email is empty. ENVIRONMENT is priced at 50 points and ENVIRONMENT_VARIABLE at
        // 30, both marked premium.
        configure("", premium("ENVIRONMENT", "Environments", 50), premium("ENVIRONMENT_VARIABLE", "Environment variables", 30));
    }

    /** The app's configuration (the "configurations" node) as the app reads it at start. */
    public static void configure(String adminEmail, PremiumFeature... features) throws InterruptedException {
        FirebaseConfigurations configurations = new FirebaseConfigurations();
        configurations.setAdmin_email(adminEmail);
        configurations.setPremium_features(Arrays.asList(features));
        // The write is not awaited. loadConfigurations is called after it and awaitAppStart last,
        // the same wait freshInstall begins with, so callers go on only after that wait.
        RestController.getInstance().getDatabase().getReference().child("configurations").setValue(configurations);
        Utility.getInstance().loadConfigurations();
        StorageDaoTest.awaitAppStart();
    }

    public static PremiumFeature premium(String id, String title, int points) {
        // premium is always set to true. Callers add any further fields, such as
        // PremiumFeatureTest's premium count, to the returned object.
        PremiumFeature feature = new PremiumFeature();
        feature.setId(id);
        feature.setTitle(title);
        feature.setPoints(points);
        feature.setPremium(true);
        return feature;
    }

    public static RestClientDao dao() {
        // Looked up on every call rather than kept in a field, so it reaches whichever database
        // instance is current after a reset.
        return AppDatabase.getInstance(RestController.getInstance()).restClientDao();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the app's background work has made the condition true (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20000 ms after entry, and each round sleeps 10 ms, so there are at most
        // about 2000 rounds. The first round always runs. An exception thrown by the condition,
        // such as a NullPointerException from freeUses, ends the wait at once and fails the test.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Idling before each check lets callbacks that background threads posted to the main
            // looper run first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and cutting the wait
                // short.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * The user's feature row as an earlier unlock left it under users/uid/feature, granting these
     * free uses; the signed-in sync brings it in.
     */
    static void grantFreeUses(String uid, int environments, int variables) {
        // Enables both features with the given free counts under referral code JANEDOE. Nothing is
        // read back here; the signed-in sync brings the row into the local database.
        Feature feature = new Feature();
        feature.setReferralCode("JANEDOE");
        feature.getFeatureStatusMap().put("ENVIRONMENT", status(environments));
        feature.getFeatureStatusMap().put("ENVIRONMENT_VARIABLE", status(variables));
        RestController.getInstance().getDatabase().getReference().child("users").child(uid).child("feature").setValue(feature);
    }

    static void signInWithFreeUses(int environments, int variables) throws InterruptedException {
        // The order is needed: sign in, write the remote row, and only then start the sync, so the
        // sync finds the row already there.
        ReferTest.signIn("uid1", "jane.doe@example.com", "Jane");
        grantFreeUses("uid1", environments, variables);
        Utility.getInstance().onSignedIn(RestController.getInstance(), null, false);
        // Tests continue only once the feature row, the premium feature list and at least one
        // environment name are all stored locally.
        waitFor(() -> dao().getFeature() != null && !dao().getAllPremiumFeatures().isEmpty() && !dao().getEnvironmentNames().isEmpty());
    }

    private static FeatureStatus status(int freeCount) {
        FeatureStatus status = new FeatureStatus();
        status.setEnable(true);
        status.setFreeCount(freeCount);
        return status;
    }

    static int freeUses(String feature) {
        // Throws NullPointerException when the feature row or the named status is absent. In
        // conditions such as dialog(activity) == null && freeUses(...) == 2, the && skips it until
        // the dialog has closed.
        return dao().getFeature().getFeatureStatusMap().get(feature).getFreeCount();
    }

    static EnvironmentDialog dialog(FragmentActivity activity) {
        // Idling first applies any pending show or dismiss. A null result therefore means the
        // dialog has closed, which the waits treat as saved.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager());
    }

    /** The dialog, wherever its opener's fragment manager is (the REST home's pages are nested). */
    private static EnvironmentDialog find(FragmentManager manager) {
        // Searches depth-first through each fragment and its child fragments, and returns the
        // first EnvironmentDialog met; null when none is found.
        for (Fragment fragment : manager.getFragments()) {
            EnvironmentDialog dialog = fragment instanceof EnvironmentDialog ? (EnvironmentDialog) fragment : find(fragment.getChildFragmentManager());
            if (dialog != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Types into the dialog's shown fields and saves. */
    static void save(DialogFragment dialog, String name, String key, String value) {
        View view = dialog.getView();
        // A null name leaves the name field as it is, for the flows that edit variables only.
        if (name != null) {
            ((EditText) view.findViewById(R.id.editTextEnvName)).setText(name);
        }
        ((EditText) view.findViewById(R.id.editTextEnvKey)).setText(key);
        ((EditText) view.findViewById(R.id.editTextEnvValue)).setText(value);
        // Clicking add is the only trigger. A refused save shows a toast and leaves the dialog
        // open, so the same dialog can be filled again.
        view.findViewById(R.id.buttonAdd).performClick();
    }

    static List<String> keys(String environment) {
        List<String> keys = new ArrayList<>();
        // The variables come back as plain Objects and are cast one by one.
        for (Object variable : dao().getEnvironmentVariables(environment)) {
            keys.add(((EnvironmentVariable) variable).getName() + "=" + ((EnvironmentVariable) variable).getValue());
        }
        // sort(null) uses natural String order, so results compare the same whatever order the
        // database returns. For example, keys("prod") gives [host=localhost, port=80].
        keys.sort(null);
        return keys;
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView binds rows only during layout. An exact 1000×1000 pass binds the few rows
        // these lists hold, and findViewHolderForAdapterPosition returns null for any position
        // that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void variableRulesRenameAndFreeUses() throws Exception {
        // Three free environment uses and one free variable use.
        signInWithFreeUses(3, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first run's environment is selected, as the REST home selects it; a new one copies it.
        Utility.getInstance().writePreference(activity, "selected_environment", "Default");
        new EnvironmentDialog().show(activity.getSupportFragmentManager(), EnvironmentDialog.class.getName());
        save(dialog(activity), "prod", "port", "80");
        // Creating prod spends one environment use, so the count goes from 3 to 2.
        waitFor(() -> dialog(activity) == null && freeUses("ENVIRONMENT") == 2);
        assertEquals(List.of("host=localhost", "port=80"), keys("prod"));
        // prod copies Default's host=localhost. The new port=80 key is added to both environments.
        assertEquals(List.of("host=localhost", "port=80"), keys("Default"));

        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_environment));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView variables = activity.findViewById(R.id.recyclerView);
        // The selected Default shows its two variables, host and port.
        waitFor(() -> variables.getAdapter().getItemCount() == 2);

        // A key that exists is refused; a new one reaches every environment.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_env_var));
        waitFor(() -> dialog(activity) != null);
        save(dialog(activity), null, "host", "x");
        // The duplicate key host is refused with a toast, and the dialog stays open for the next
        // save.
        waitFor(() -> activity.getString(R.string.environment_variable_is_already_exist).equals(ShadowToast.getTextOfLatestToast()));
        save(dialog(activity), null, "token", "t1");
        waitFor(() -> dialog(activity) == null && keys("prod").contains("token=t1") && keys("Default").contains("token=t1"));
        // Adding token spends the only free variable use: 1 becomes 0, and the feature is then
        // disabled.
        waitFor(() -> freeUses("ENVIRONMENT_VARIABLE") == 0);
        assertFalse(dao().getFeature().getFeatureStatusMap().get("ENVIRONMENT_VARIABLE").isEnable());

        // The free use is spent: the unlock check refuses.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_env_var));
        // With no uses left, the add action shows the unlock toast instead of opening a dialog.
        waitFor(() -> activity.getString(R.string.please_unlock_to_use_it).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(activity));

        // Renaming a key to one that exists is refused; another name reaches every environment.
        waitFor(() -> variables.getAdapter().getItemCount() == 3);
        // Row 2 of the three rows now shown is taken to be the token variable.
        row(variables, 2).findViewById(R.id.imageViewEdit).performClick();
        // Renaming to the existing host is refused with a message different from the one for
        // adding.
        save(dialog(activity), null, "host", "t1");
        waitFor(() -> activity.getString(R.string.environment_variable_is_already_exist_please_choose_another_name).equals(ShadowToast.getTextOfLatestToast()));
        save(dialog(activity), null, "auth", "t2");
        // The rename reaches every environment, but the new value t2 is written only to the shown
        // Default environment; prod keeps t1 under the new name auth.
        waitFor(() -> keys("prod").contains("auth=t1") && keys("Default").contains("auth=t2"));
        assertEquals(List.of("auth=t1", "host=localhost", "port=80"), keys("prod"));
    }

    @Test
    public void variableFromAnEnvVariableEventJoinsTheShownEnvironment() {
        // A "prod" environment is chosen and shown.
        EnvironmentVariable host = new EnvironmentVariable();
        // This test does not sign in and works on the tables freshInstall left.
        host.setEnvironmentName("prod");
        host.setName("host");
        host.setValue("prod.example.com");
        // The variable is inserted before the activity starts, so the screen's first load already
        // shows it.
        dao().insertEnvironmentVariable(host);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Utility.getInstance().writePreference(activity, "selected_environment", "prod");
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_environment));
        idle();
        RecyclerView variables = activity.findViewById(R.id.recyclerView);
        waitFor(() -> variables.getAdapter().getItemCount() == 1);

        Event event = new Event();
        event.setCode("env_variable");
        event.setHeader(new Header("port", "443"));
        // Handed to this screen alone: the earlier tests' screens still listen on the bus.
        ((EnvironmentFragment) activity.getSupportFragmentManager().findFragmentByTag(EnvironmentFragment.class.getName())).onMessageEvent(event);
        // Waits for any change in count and then asserts the exact values, so a wrong result fails
        // clearly instead of timing out.
        waitFor(() -> variables.getAdapter().getItemCount() != 1);
        // The event's header becomes port=443 in prod, the environment named by the
        // selected_environment preference.
        assertEquals(List.of("host=prod.example.com", "port=443"), keys("prod"));
        assertEquals(2, variables.getAdapter().getItemCount());
    }

    @Test
    public void syncJobWritesTheSignedInUsersNewVariable() throws Exception {
        signInWithFreeUses(3, 1);
        // The job that the sign-in scheduled, as the dispatcher starts it.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_environment));
        idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_env_var));
        waitFor(() -> dialog(activity) != null);
        save(dialog(activity), null, "token", "t1");
        waitFor(() -> dialog(activity) == null && keys("Default").contains("token=t1"));

        FirebaseAuth.getInstance().signOut();
        // startId 1 and 2 tell the two runs apart. This first run happens while signed out.
        Robolectric.buildService(SyncJobService.class, job).create().startCommand(0, 1);
        // Nothing is written under users/uid1/environment while signed out, so the new variable
        // has not been sent.
        assertEquals(0, ChatTest.read("users/uid1/environment").getChildrenCount());

        ReferTest.signIn("uid1", "jane.doe@example.com", "Jane");
        Robolectric.buildService(SyncJobService.class, job).create().startCommand(0, 2);
        // Read right after the second, signed-in run with no wait. The local row is marked SYNCED,
        // and its value is stored under the row's Firebase key.
        EnvironmentVariable token = (EnvironmentVariable) dao().getEnvironmentVariablesByName("token").get(0);
        assertEquals("SYNCED", token.getState());
        assertEquals("t1", ChatTest.read("users/uid1/environment/" + token.getFirebaseKey() + "/value").getValue(String.class));
    }

    @Test
    public void environmentMadeOnTheRestHomeFillsTheRequestUrl() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 asks for any free loopback port; getPort reads the chosen one back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The remote row is written for uid jane before sign-in. The login result below carries id
        // jane, so the sync finds it.
        grantFreeUses("jane", 3, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The REST home's environment image asks a signed-out user to sign in (which clears the
        // local data) before the Environments screen.
        activity.findViewById(R.id.imageViewEnv).performClick();
        // The click asks the user to sign in; idling lets MainActivity start LoginActivity.
        shadowOf(Looper.getMainLooper()).idle();
        // LoginActivity is built from the intent MainActivity started, so it receives the same
        // extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.loginButton).performClick();
        // The activity that LoginActivity started for a result is answered directly with RESULT_OK
        // and the account extras.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("email", "jane.doe@example.com").putExtra("displayName", "Jane").putExtra("id", "jane"));
        // No premium-list wait here, unlike signInWithFreeUses; only the feature row and
        // environment names are needed.
        waitFor(() -> dao().getFeature() != null && !dao().getEnvironmentNames().isEmpty());
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_rest));
        shadowOf(Looper.getMainLooper()).idle();

        // The environment icon creates "Local" from the selected (first run's) environment.
        activity.findViewById(R.id.imageViewEnvDetails).performClick();
        save(dialog(activity), "Local", "server", "127.0.0.1:1");
        // Creating Local spends one of the three free environment uses, as in the first test.
        waitFor(() -> dialog(activity) == null && freeUses("ENVIRONMENT") == 2);
        assertEquals(List.of("host=localhost", "server=127.0.0.1:1"), keys("Local"));

        // On the Environments screen: select "Local" and give its server the local server's address.
        activity.findViewById(R.id.imageViewEnv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chips = activity.findViewById(R.id.recyclerViewEnvironment);
        waitFor(() -> chips.getAdapter().getItemCount() == 2);
        // The chip position comes from the DAO's name order, and the test relies on the chip list
        // showing names in that order.
        row(chips, dao().getEnvironmentNames().indexOf("Local")).performClick();
        RecyclerView variables = activity.findViewById(R.id.recyclerView);
        waitFor(() -> variables.getAdapter().getItemCount() == 2 && "Local".equals(Utility.getInstance().readPreference(activity, "selected_environment", "")));
        // Row 1 of Local is expected to be server. Editing its value changes Local only, so
        // Default keeps port 1, as the next wait checks.
        row(variables, 1).findViewById(R.id.imageViewEdit).performClick();
        save(dialog(activity), null, "server", "127.0.0.1:" + server.getPort());
        waitFor(() -> keys("Local").contains("server=127.0.0.1:" + server.getPort()) && keys("Default").contains("server=127.0.0.1:1"));

        // Back on the REST home its chip puts {{server}} into the URL, and the request reaches the server.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_rest));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView envChips = activity.findViewById(R.id.recyclerViewEnv);
        // Chip 1 inserts {{server}} into the URL field, as the assertion below checks.
        row(envChips, 1).performClick();
        EditText url = activity.findViewById(R.id.editTextUrl);
        url.getText().append("/env");
        assertEquals("{{server}}/env", url.getText().toString());
        server.enqueue(new MockResponse());
        activity.findViewById(R.id.buttonSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending resolves {{server}} from the selected Local environment to the mock server's
        // address. takeRequest waits up to 20 s and returns null on timeout, which then fails on
        // getPath.
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("/env", request.getPath());
        server.shutdown();
    }
}
