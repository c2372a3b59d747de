/*
 * Click handler for a premium feature row's unlock button. For a signed-in user it creates a fresh
 * BackgroundHelper and passes an UnlockCheckTask to its executeCode, and that same helper is
 * carried along so later UI steps reuse it. Without a current user it opens LoginActivity from the
 * row's context instead.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.ui.login.LoginActivity;
import com.app.restclient.utils.Utility;

class UnlockClickListener implements View.OnClickListener {

  final PremiumFeatureAdapter adapter;
  final PremiumFeature feature;
  /**
   * The holder is used only to reach a Context for starting the login screen.
   */
  final PremiumFeatureAdapter.FeatureViewHolder holder;

  UnlockClickListener(PremiumFeatureAdapter adapter, PremiumFeature feature,
      PremiumFeatureAdapter.FeatureViewHolder holder) {
    this.adapter = adapter;
    this.feature = feature;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    if (Utility.getInstance().getCurrentUser() != null) {
      BackgroundHelper helper = new BackgroundHelper();
      helper.executeCode(new UnlockCheckTask(this, helper));
    } else {
      Intent loginIntent = new Intent(holder.itemView.getContext(), LoginActivity.class);
      holder.itemView.getContext().startActivity(loginIntent);
    }
  }
}
