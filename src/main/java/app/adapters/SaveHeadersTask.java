/*
 * Saves the in-memory header map into the stored REST settings on a background thread, then posts
 * SaveHeadersUiTask to the UI thread to refresh the header list. It overwrites the stored map with
 * AppConstants.headerMap, points the fragment's headerMap at the stored map, writes the settings
 * back and reports the change. If the settings row is missing, nothing is saved and no refresh
 * happens.
 */
package app.adapters;

import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Settings;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;

class SaveHeadersTask implements ThreadHelper {
  final HeaderListAdapter outer;
  final BackgroundHelper helper;
  final boolean isKey;
  final HeaderListAdapter adapter;

  SaveHeadersTask(HeaderListAdapter outer, BackgroundHelper helper, boolean isKey, HeaderListAdapter adapter) {
    this.outer = outer;
    this.helper = helper;
    this.isKey = isKey;
    this.adapter = adapter;
  }

  @Override
  public void threadCode() {
    Settings settings = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSettings("REST");
    if (settings != null) {
      settings.getHeaderMap().clear();
      settings.getHeaderMap().putAll(AppConstants.headerMap);
      outer.host.headerMap = settings.getHeaderMap();
      AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertSettings(settings);
      Utility.getInstance().onSettingsChanged();
      Logger.log("Header Map", settings.getHeaderMap().toString());
      helper.executeCodeUi(outer.host.getActivity(), new SaveHeadersUiTask(this));
    }
  }
}
