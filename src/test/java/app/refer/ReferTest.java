/*
 * Drives the refer screen and the signed-out refer path through MainActivity under Robolectric.
 * signIn puts a Google sign-in into FirebaseAuth and is also called by the other test classes.
 * Each test selects the nav_refer item directly and idles the main looper so the fragment and its
 * posted work exist. It then checks what the screen shows, what it saves to preferences and the
 * clipboard, and which activity, chooser or toast each control produces. The expected code and
 * link in the signed-in test follow from the uid, email and name passed to signIn.
 */
package app.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.app.restclient.R;
import com.app.restclient.ui.login.LoginActivity;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.request.RedeemDialog;

@RunWith(RobolectricTestRunner.class)
public class ReferTest {

    /** Signs in through the Auth stand-in as a Google sign-in would. */
    public static void signIn(String uid, String email, String name) {
        // The values are pasted into the JSON unescaped, so a uid, email or name holding a quote
        // or backslash would produce broken claims.
        String claims = String.format("{\"sub\":\"%s\",\"email\":\"%s\",\"name\":\"%s\"}", uid, email, name);
        // The claims sit in the middle of three dot-separated parts, Base64-encoded URL-safe;
        // NO_WRAP keeps the whole token on one line.
        String token = "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
        // Only the ID token carries the claims, and the access token is null. The returned task is
        // not awaited, so callers rely on later looper idling or waits before the signed-in state
        // is used.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
    }

    @Test
    public void referScreenShowsCodeAndLinkAndSharesThem() {
        signIn("uid1", "jane.doe@example.com", "Jane");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calling the handler with the menu item has the effect of a drawer tap without opening
        // the drawer.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_refer));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("JANEDOE", ((TextView) activity.findViewById(R.id.textViewCode)).getText().toString());
        String link = ((TextView) activity.findViewById(R.id.textViewShareLink)).getText().toString();
        // Query parameters inside the share link are percent-encoded, so uid=uid1 shows as
        // uid%3Duid1. The link itself is the assertion message, so a failure prints it.
        assertTrue(link, link.startsWith("https://example.page.link/") && link.contains("uid%3Duid1") && link.contains("category%3DREFERRAL"));
        // The screen also stores the same link under referral_link. With the empty default, the
        // check fails if nothing was stored.
        assertEquals(link, Utility.getInstance().readPreference(activity, "referral_link", ""));

        activity.findViewById(R.id.imageViewCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the code on the clipboard, not the link.
        assertEquals("JANEDOE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.linearLayoutInstagram).performClick();
        // The Instagram control starts a chooser; the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        activity.findViewById(R.id.linearLayoutWhatsapp).performClick();
        // The WhatsApp control reports the missing app with a toast rather than a started
        // activity.
        assertEquals(activity.getString(R.string.whatsapp_is_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutReferAsksToSignInFirst() {
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_refer));
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out, the refer item shows RedeemDialog, found under its full class name as the
        // tag, instead of the refer screen.
        RedeemDialog dialog = (RedeemDialog) activity.getSupportFragmentManager().findFragmentByTag(RedeemDialog.class.getName());
        dialog.getView().findViewById(R.id.textViewLogin).performClick();
        // Login is started for a result, which is why only getNextStartedActivityForResult finds
        // it.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
