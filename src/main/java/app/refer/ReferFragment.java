/*
 * Shows the signed-in user's referral code and a shareable short link, and lets the user copy
 * either one or share the link by SMS, through one specific messaging package, or through the
 * system share chooser. Views are inflated in onCreateView and bound in onViewCreated, with this
 * fragment as their click listener. They are then filled in onActivityCreated, which the lifecycle
 * calls afterwards, so the view fields are set before use. The link text starts from the copy
 * cached in preferences and is replaced once Firebase Dynamic Links returns a new short link,
 * which is also written back to that cache. Every share path reads the link back from
 * shareLinkText, so that view is the link's only in-memory store.
 */
package app.refer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.HashMap;

public class ReferFragment extends Fragment implements View.OnClickListener {

    /**
     * These views are bound by bindViews and stay null until onViewCreated has run.
     */
    private ImageView referIcon;
    private ImageView copyIcon;
    private ImageView whatsappIcon;
    private ImageView instagramIcon;
    private ImageView smsIcon;
    private ImageView moreIcon;
    private TextView codeText;
    /**
     * Holds the current short link; the copy and share handlers read the link from this view's
     * text.
     */
    private TextView shareLinkText;
    private LinearLayout whatsappLayout;
    private LinearLayout instagramLayout;
    private LinearLayout smsLayout;
    private LinearLayout moreLayout;

    /**
     * Builds a long link whose query carries the user's uid, email, display name and a REFERRAL
     * category, then asks Firebase Dynamic Links to shorten it under the same host. On success the
     * short link is cached under referral_link and shown; failures are only logged, so the view
     * keeps its cached or layout text.
     */
    private void createReferralLink() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user there is nothing to put in the link, so the cached value shown by
        // onActivityCreated stays as it is.
        if (user == null) {
            return;
        }
        Uri uri;
        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder percent-encodes each value, so a display name of Jo Lee ends up as
        // name=Jo%20Lee in the query.
        builder.scheme("https").authority(getString(R.string.dynamic_link))
                .appendQueryParameter("uid", user.getUid())
                .appendQueryParameter("emailId", user.getEmail())
                .appendQueryParameter("category", "REFERRAL")
                .appendQueryParameter("name", user.getDisplayName());
        uri = builder.build();
        String link = uri.toString();
        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        DynamicLink.Builder linkBuilder = dynamicLinks.createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix(String.format("https://%s", getString(R.string.dynamic_link)))
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.app.restclient").build());
        linkBuilder.buildShortDynamicLink().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Logger.logException(exception);
            }
        }).addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                Uri shortLink = shortDynamicLink.getShortLink();
                // Caching the link lets the next visit show it at once, before a fresh one is
                // requested.
                Utility.getInstance().writePreference(
                        RestController.getInstance(),
                        "referral_link",
                        shortLink.toString());
                shareLinkText.setText(shortLink.toString());
            }
        });
    }

    /**
     * Every listener is this fragment, so onClick tells the sources apart by view id; the share
     * icons themselves get no listener, only their enclosing layouts.
     */
    private void setClickListeners() {
        whatsappLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        copyIcon.setOnClickListener(this);
        shareLinkText.setOnClickListener(this);
    }

    /**
     * The casts assume the layout's view types for these ids, and setClickListeners has to run
     * after all the lookups because it dereferences the fields.
     */
    private void bindViews(View view) {
        codeText = (TextView) view.findViewById(R.id.textViewCode);
        referIcon = (ImageView) view.findViewById(R.id.imageViewRefer);
        copyIcon = (ImageView) view.findViewById(R.id.imageViewCopy);
        whatsappIcon = (ImageView) view.findViewById(R.id.imageViewWhatsapp);
        instagramIcon = (ImageView) view.findViewById(R.id.imageViewInstagram);
        smsIcon = (ImageView) view.findViewById(R.id.imageViewSms);
        moreIcon = (ImageView) view.findViewById(R.id.imageViewMore);
        whatsappLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWhatsapp);
        instagramLayout = (LinearLayout) view.findViewById(R.id.linearLayoutInstagram);
        smsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutSms);
        moreLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMore);
        shareLinkText = (TextView) view.findViewById(R.id.textViewShareLink);
        setClickListeners();
    }

    private void logShare(String appName) {
    }

    private void copyToClipboard(String text) {
        // Puts the text on the clipboard as a plain-text clip labelled Copied Text, replacing the
        // current primary clip.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setActionBarTitle("Refer & Earn");
        // Without this call onPrepareOptionsMenu is never invoked for this fragment, and the other
        // screens' actions would stay visible.
        setHasOptionsMenu(true);
        codeText.setBackgroundDrawable(Utility.getInstance().createBackgroundDrawable(
                RestController.getInstance(),
                R.color.color_FAFAFA,
                R.color.color_E6E6E6
        ));

        Glide.with(getContext()).load("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/rest_assets%2Fic_whatsapp.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                .into(whatsappIcon);
        Glide.with(getContext()).load("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/rest_assets%2Fic_instagram.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                .into(instagramIcon);
        Glide.with(getContext()).load("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/rest_assets%2Frefer_n_earn.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                .into(referIcon);

        // Set the code
        codeText.setText(Utility.getInstance().getReferralCode(Utility.getInstance().getCurrentUser().getEmail()));

        // Set the referral link
        String cachedLink = Utility.getInstance().readPreference(
                RestController.getInstance(),
                "referral_link",
                ""
        );
        // The empty default means no link was cached yet; the view then keeps its layout text
        // until createReferralLink succeeds.
        if (!TextUtils.isEmpty(cachedLink)) {
            shareLinkText.setText(cachedLink);
        }
        // This runs on every creation, even when a link is cached, so a fresh short link replaces
        // both the shown text and the stored copy.
        createReferralLink();
    }

    @Override
    public void onClick(View v) {
        // Instagram falls through to the same generic chooser as More.
        switch (v.getId()) {
            case R.id.imageViewCopy:
                // Copies the code as shown, trimmed of surrounding whitespace.
                String text = codeText.getText().toString().trim();
                copyToClipboard(text);
                Utility.getInstance().showToast(getString(R.string.referral_code_has_been_copied), getContext());
                break;
            case R.id.linearLayoutInstagram:
            case R.id.linearLayoutMore:
                String anyLink = shareLinkText.getText().toString().trim();
                // The link is inserted at %s; if no short link has arrived yet, this is whatever
                // text shareLinkText holds at that moment.
                String shareMessage = String.format(
                        "Hey there, I am using Rest Client app. download the app %s to test REST api's and notifications with your android phone and earn 10 coins.",
                        anyLink
                );
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Rest Client");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // The chooser offers every app that accepts a text/plain ACTION_SEND.
                startActivity(Intent.createChooser(sharingIntent, "Share with friends using"));
                Utility.getInstance().logEvent("REFER", "SHARE_MORE", new HashMap<>());
                logShare("More");
                break;
            case R.id.linearLayoutSms:
                shareBySms();
                break;
            case R.id.linearLayoutWhatsapp:
                shareByWhatsapp();
                break;
            case R.id.textViewShareLink:
                // Tapping the link copies it to the clipboard rather than opening it.
                String link = shareLinkText.getText().toString().trim();
                copyToClipboard(link);
                Utility.getInstance().showToast(getString(R.string.referral_link_has_been_copied), getContext());
                Utility.getInstance().logEvent("REFER", "REFER_LINK_COPIED", new HashMap<>());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_refer, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides actions that belong to other screens; this assumes the activity's menu defines
        // each of these ids.
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_collection).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_postman).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_reset_header).setVisible(false);
        menu.findItem(R.id.action_add_env_var).setVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Logged once per view creation, so returning to this fragment from the back stack logs
        // the open again.
        Utility.getInstance().logEvent("REFER", "REFER_OPEN", new HashMap<>());
    }

    public void shareBySms() {
        String anyLink = shareLinkText.getText().toString().trim();
        String shareMessage = String.format(
                "Hey there, I am using Rest Client app. download the app %s to test REST api's and notifications with your android phone and earn 10 coins.",
                anyLink
        );
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // An sms: URI with no number opens a messaging app with an empty recipient, and the
        // sms_body extra prefills the message.
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.putExtra("sms_body", shareMessage);
        startActivity(smsIntent);
        Utility.getInstance().logEvent("REFER", "SHARE_MESSAGE", new HashMap<>());
        logShare("Message");
    }

    public void shareByWhatsapp() {
        PackageManager pm = getContext().getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String anyLink = shareLinkText.getText().toString().trim();
            String shareMessage = String.format(
                    "Hey there, I am using Rest Client app. download the app %s to test REST api's and notifications with your android phone and earn 10 coins.",
                    anyLink
            );
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // setPackage limits the chooser to that single package, so it lists only that app's
            // share targets.
            startActivity(Intent.createChooser(waIntent, "Share with"));
            Utility.getInstance().logEvent("REFER", "SHARE_WHATSAPP", new HashMap<>());
            logShare("Whatsapp");
        } catch (PackageManager.NameNotFoundException e) {
            // This is reached before anything is started or logged, so when the package is absent
            // the only effect is this toast.
            Utility.getInstance().showToast(getString(R.string.whatsapp_is_not_installed), getContext());
        }
    }
}
