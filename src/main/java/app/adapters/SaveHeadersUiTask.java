/*
 * Refreshes the header list on the UI thread after a save: key edits rebuild the key list from the
 * map minus the built-in header names, and value edits rebind the existing rows.
 */
package app.adapters;

import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

class SaveHeadersUiTask implements ThreadHelper {
  final SaveHeadersTask task;

  SaveHeadersUiTask(SaveHeadersTask task) {
    this.task = task;
  }

  @Override
  public void threadCode() {
    if (task.isKey) {
      // Rebuild the key list without the built-in headers
      List keys = new ArrayList(AppConstants.headerMap.keySet());
      keys.remove("Custom header");
      keys.remove("Authorization");
      keys.remove("Authorization (Basic)");
      keys.remove("Authorization (Bearer)");
      keys.remove("Custom header");
      task.outer.replaceKeys(keys);
    } else {
      task.adapter.notifyDataSetChanged();
    }
  }
}
