/*
 * Binds premium feature cards in a RecyclerView and runs the coin-spending unlock once the user
 * confirms it. A tap on a card's lock overlay or unlock button goes to UnlockClickListener, which
 * runs UnlockCheckTask, and that task calls back into unlockFeature when the stored coin total
 * covers the price. unlockFeature shows a confirmation dialog. On OK it enables the feature,
 * records a notification, deducts the coins, writes the updated user Feature to both the remote
 * and local databases, and calls the FilterListener with an empty filter.
 */
package app.adapters;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.NotificationShareCollection;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;
import com.bumptech.glide.Glide;

import app.listeners.FilterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PremiumFeatureAdapter
    extends RecyclerView.Adapter {

  /**
   * Package-visible so UnlockCheckTask and InsufficientPointsTask can reach it for dialogs and UI
   * work.
   */
  AppCompatActivity activity;
  /**
   * A raw list: only PremiumFeature entries are rendered, and any other entry binds nothing.
   */
  private List items = new ArrayList<>();
  private FilterListener listener;

  /**
   * Keeps the caller's list reference rather than a copy, so changes the caller makes to that list
   * are what the adapter shows after a notify call.
   */
  public PremiumFeatureAdapter(List items,
      AppCompatActivity activity, FilterListener listener) {
    this.items = items;
    this.activity = activity;
    this.listener = listener;
  }

  /**
   * Looks up the row's subviews once per inflated layout, so binding only sets values.
   */
  public static class FeatureViewHolder extends RecyclerView.ViewHolder {
    TextView titleView, descriptionView, unlockButton, pointsView, useCountView;
    ImageView imageView, logoView;
    View colorView;
    RelativeLayout lockLayout;

    public FeatureViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.textViewTitle);
      descriptionView = itemView.findViewById(R.id.textViewDescription);
      unlockButton = itemView.findViewById(R.id.textViewUnlock);
      pointsView = itemView.findViewById(R.id.textViewPoints);
      imageView = itemView.findViewById(R.id.imageViewFeature);
      logoView = itemView.findViewById(R.id.imageViewFeatureLogo);
      lockLayout = itemView.findViewById(R.id.relativeLayoutLock);
      colorView = itemView.findViewById(R.id.colorView);
      useCountView = itemView.findViewById(R.id.textViewUseCount);
    }
  }

  /**
   * UnlockCheckTask calls this only after confirming that userFeature holds at least
   * feature.getPoints() coins, and nothing is changed until the user presses OK.
   */
  final void unlockFeature(PremiumFeature feature, Feature userFeature,
      BackgroundHelper helper) {
    helper.executeCodeUi(activity, new ThreadHelper() {
      @Override
      public void threadCode() {
        // The same params map tags the open, OK and BACK events with the feature id.
        Map params = new HashMap<>();
        params.put("FEATURE", feature.getId());
        Utility.getInstance()
            .logEvent("POINT_DEDUCT_DIALOG", "POINT_DEDUCT_DIALOG_OPEN", params);
        // Ask the user to confirm the coin deduction
        String message = String.format("%s coins will be deducted to unlock this feature.",
            feature.getPoints());
        new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Utility.getInstance()
                    .logEvent("POINT_DEDUCT_DIALOG", "POINT_DEDUCT_DIALOG_OKAY", params);
                NotificationShareCollection shareCollection = new NotificationShareCollection();
                shareCollection.setTimestamp(System.currentTimeMillis());
                shareCollection.setStatus("PURCHASED");
                shareCollection.setNotificationTitle(feature.getTitle());
                shareCollection.setMessage(
                    String.format("%s feature is now enabled to use.", feature.getTitle()));
                // Enabling stores a status whose free count equals the feature's premium count,
                // keyed by feature id, and replaces any earlier status for that id.
                FeatureStatus status = new FeatureStatus();
                status.setEnable(true);
                status.setFreeCount(feature.getPremiumCount());
                userFeature.getFeatureStatusMap().put(feature.getId(), status);
                // push() generates a new child key first, so the record can carry its own key in
                // firebaseKey before it is written under that key.
                String key = RestController.getInstance().getDatabase().getReference().child("users")
                    .child(Utility.getInstance().getCurrentUser().getUid()).child("notifications")
                    .push().getKey();
                shareCollection.setFirebaseKey(key);
                RestController.getInstance().getDatabase().getReference().child("users")
                    .child(Utility.getInstance().getCurrentUser().getUid()).child("notifications")
                    .child(key)
                    .setValue(shareCollection);
                // Coins are deducted on the in-memory object before the whole user Feature is
                // written back to the user's feature node; for example, a total of 250 minus a
                // 100-point feature stores 150.
                userFeature.setTotalPoints(
                    userFeature.getTotalPoints() - feature.getPoints());
                RestController.getInstance().getDatabase().getReference().child("users")
                    .child
                        (Utility.getInstance().getCurrentUser().getUid())
                    .child("feature").setValue(userFeature);
                // The same object is also saved to the local database through helper.executeCode,
                // and that is where UnlockCheckTask reads the coin total on the next unlock.
                helper.executeCode(new ThreadHelper() {
                  @Override
                  public void threadCode() {
                    AppDatabase.getInstance(RestController.getInstance()).restClientDao()
                        .insertFeature(
                            userFeature);
                  }
                });
                Utility.getInstance().showToast(
                    activity.getString(R.string.feature_has_been_enabled_to_use), activity);
                // Passes an empty filter to the listener; the adapter itself never refreshes its
                // own rows here.
                listener.onFilter("");
              }
            })
            .setNegativeButton("BACK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Utility.getInstance()
                    .logEvent("POINT_DEDUCT_DIALOG", "POINT_DEDUCT_DIALOG_BACK", params);
                // BACK only logs the event and closes the dialog, so no points or status change.
                dialog.dismiss();
              }
            })
            .show();
      }
    });
  }

  /**
   * Reads the item at position and, only when it is a PremiumFeature, fills every part of the card
   * from its fields.
   */
  public void bindFeature(FeatureViewHolder itemView, int position) {
    Object object = items.get(position);
    if (object instanceof PremiumFeature) {
      PremiumFeature feature = (PremiumFeature) object;

      itemView.titleView.setText(feature.getTitle());
      itemView.descriptionView.setText(feature.getDescription());
      itemView.unlockButton.setOnClickListener(
          new UnlockClickListener(this, feature, itemView));

      // Tapping the lock overlay forwards to the unlock button, so both taps go through the same
      // UnlockClickListener.
      itemView.lockLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          itemView.unlockButton.performClick();
        }
      });
      // An empty or null state means not yet purchased: premium items show their price in points,
      // free items show FREE, and the use counter is hidden.
      if (TextUtils.isEmpty(feature.getState())) {
        itemView.pointsView
            .setText(feature.isPremium() ? String.valueOf(feature.getPoints())
                : "FREE");
        if (feature.isPremium()) {
          itemView.pointsView
              .setTextColor(RestController.getInstance().getResources()
                  .getColor(R.color.color_300));
        } else {
          itemView.pointsView
              .setTextColor(RestController.getInstance().getResources()
                  .getColor(R.color.colorPrimaryDark));
        }
        itemView.useCountView.setVisibility(View.GONE);
      } else if ("PURCHASED".equalsIgnoreCase(feature.getState())) {
        itemView.pointsView
            .setText("REDEEMED");
        itemView.pointsView
            .setTextColor(RestController.getInstance().getResources()
                .getColor(R.color.color_300));
        itemView.useCountView.setText(
            String.format("Use Left : %s", feature.getFreeCount()));
        itemView.useCountView.setVisibility(View.VISIBLE);
      }
      // The lock overlay and the unlock button appear only for premium items, so free items offer
      // no unlock tap.
      itemView.lockLayout.setVisibility(feature.isPremium() ? View.VISIBLE : View.GONE);
      itemView.unlockButton.setVisibility(feature.isPremium() ? View.VISIBLE : View.GONE);
      itemView.colorView.setBackgroundColor(feature.isPremium() ? RestController.getInstance()
          .getResources().getColor(R.color.color_300)
          : RestController.getInstance().getResources()
              .getColor(R.color.colorPrimaryDark));
      // Images load through Glide with the listener's context, and an empty URL falls back to one
      // fixed default image.
      if (!TextUtils.isEmpty(feature.getImageUrl())) {
        Glide.with(listener.getContext())
            .load(feature.getImageUrl())
            .into(itemView.imageView);
      } else {
        // Fallback image when the feature has none
        Glide.with(listener.getContext()).load(
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/rest_assets%2Ffeature_2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
            .into(itemView.imageView);
      }

      // The logo is chosen by feature id, and every listed case except IMPORT_POSTMAN tints it
      // with text_icons. IMPORT_POSTMAN sets no filter, so it keeps any tint already on this
      // holder, and an unlisted id leaves both the logo and the tint from the holder's previous
      // row.
      switch (feature.getId()) {
        case "CREATE_COLLECTION":
          itemView.logoView.setImageResource(R.drawable.ic_folder_open_black_24dp);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "IMPORT_POSTMAN":
          itemView.logoView.setImageResource(R.drawable.ic_postman);
          break;
        case "SHARE_COLLECTION":
          itemView.logoView.setImageResource(R.drawable.ic_folder_shared_black_24dp);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "ENVIRONMENT":
          itemView.logoView.setImageResource(R.drawable.ic_env);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "PUSH_NOTIFICATIONS":
          itemView.logoView.setImageResource(R.drawable.ic_firebase);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "DEVICE_SYNC":
          itemView.logoView.setImageResource(R.drawable.ic_autorenew_black_24dp);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "LOCAL_HISTORY":
          itemView.logoView.setImageResource(R.drawable.ic_history_black_24dp);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "TAB":
          itemView.logoView.setImageResource(R.drawable.ic_tab_black_24dp);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "REST_API":
          itemView.logoView.setImageResource(R.drawable.ic_cloud_upload_black_24dp);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "ENVIRONMENT_VARIABLE":
          itemView.logoView.setImageResource(R.drawable.ic_env_variable);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
        case "QUICK_SUPPORT":
          itemView.logoView.setImageResource(R.drawable.ic_chat_support);
          itemView.logoView.setColorFilter(
              ContextCompat.getColor(activity,
                  R.color.text_icons),
              PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }


  /**
   * Every row uses the same layout, so one holder type serves all positions.
   */
  @Override
  public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.premium_feature_list_item_layout, parent, false);
    return new FeatureViewHolder(v);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever returns a FeatureViewHolder.
    bindFeature((FeatureViewHolder) holder, position);
  }


}
