/*
 * Runs when the user's stored coin total is below the price of a premium feature. It opens a
 * CoinsDialog in its "not_sufficient" mode, carrying the stored user Feature, and then logs an
 * unlock event tagged with the clicked feature's id.
 */
package app.adapters;

import android.os.Bundle;

import app.dialog.CoinsDialog;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Feature;
import com.app.restclient.utils.Utility;

import java.util.HashMap;
import java.util.Map;

class InsufficientPointsTask implements ThreadHelper {

  final UnlockCheckTask task;
  final Feature feature;

  InsufficientPointsTask(UnlockCheckTask task, Feature feature) {
    this.task = task;
    this.feature = feature;
  }


  @Override
  public void threadCode() {
    CoinsDialog dialog = new CoinsDialog();
    Bundle bundle = new Bundle();
    bundle.putString("bundle_key", "not_sufficient");
    bundle.putParcelable("bundle_data", feature);
    dialog.setArguments(bundle);
    dialog.show(task.listener.adapter.activity.getSupportFragmentManager(),
        CoinsDialog.class.getName());
    // The logged id comes from the clicked PremiumFeature, reached through the listener, and not
    // from the stored Feature field.
    Map params = new HashMap<>();
    params.put("FEATURE", task.listener.feature.getId());
    Utility.getInstance()
        .logEvent("FEATURE_UNLOCK", "FEATURE_UNLOCK", params);
  }
}
