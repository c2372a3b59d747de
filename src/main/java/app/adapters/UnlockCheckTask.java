/*
 * Chooses the unlock path by reading the stored user Feature from the local database and comparing
 * its total points with the clicked feature's cost.
 */
package app.adapters;

import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Feature;
import com.app.restclient.storage.AppDatabase;

class UnlockCheckTask implements ThreadHelper {

  final UnlockClickListener listener;
  final BackgroundHelper helper;

  UnlockCheckTask(UnlockClickListener listener, BackgroundHelper helper) {
    this.listener = listener;
    this.helper = helper;
  }

  @Override
  public void threadCode() {
    Feature feature = AppDatabase.getInstance(RestController.getInstance()).restClientDao()
        .getFeature();
    // With no stored Feature record nothing happens, so the click has no visible effect.
    if (feature != null) {
      // Equal amounts unlock: 100 points against a cost of 100 passes and leaves 0 after the
      // deduction.
      if (feature.getTotalPoints() >= listener.feature.getPoints()) {
        listener.adapter.unlockFeature(listener.feature, feature, helper);
      } else {
        helper.executeCodeUi(listener.adapter.activity, new InsufficientPointsTask(this, feature));
      }

    }
  }
}
