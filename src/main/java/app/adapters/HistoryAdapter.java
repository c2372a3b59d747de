/*
 * Shows the request history as one list mixing two row kinds: Request items become rows with
 * method, URL, time and a response-code colour bar, and String items become date headers shown as
 * Today, Yesterday or the text itself. refreshItems replaces the list on the UI thread with the
 * grouped result. Clicks open the request in a fragment, save it to a collection through a dialog,
 * or delete it from the local database and Firebase. getItemCount also shows or hides the host's
 * empty-state layout.
 */
package app.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.HistoryHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Request;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;

import app.dialog.AddCollectionDialogFragment;
import app.fcm.FcmTabsFragment;
import app.request.HistoryFragment;
import app.request.RequestResponseFragment;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Holds both Request and String items; refreshItems swaps in a new list object, while
   * deleteRequest removes from the current one.
   */
  private List items = new ArrayList();
  private HistoryFragment host;

  /**
   * Row for one stored request; colorBar shows the response-code colour.
   */
  public static class HistoryViewHolder extends RecyclerView.ViewHolder {
    View itemView, colorBar;
    TextView methodText, urlText, timeText;
    ImageView deleteButton, saveButton;

    public HistoryViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      methodText = itemView.findViewById(R.id.textViewMethod);
      urlText = itemView.findViewById(R.id.textViewUrl);
      timeText = itemView.findViewById(R.id.textViewTimeStamp);
      deleteButton = itemView.findViewById(R.id.imageViewDelete);
      saveButton = itemView.findViewById(R.id.imageViewSave);
      colorBar = itemView.findViewById(R.id.colorView);
    }
  }

  public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView dateText;
    public DateHeaderViewHolder(View itemView) {
      super(itemView);
      dateText = itemView.findViewById(R.id.textViewDate);
    }
  }
  public HistoryAdapter(List items, HistoryFragment host) {
    this.items = items;
    this.host = host;
  }

  /**
   * Type 0 for a Request, 1 for a String date, and -1 for anything else.
   */
  @Override
  public int getItemViewType(int position) {
    if (items.get(position) instanceof Request)
      return 0;
    else if (items.get(position) instanceof String)
      return 1;
    else
      return -1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 0: {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item_layout, parent, false);
        return new HistoryViewHolder(view);
      }
      case 1: {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_list_item_layout, parent, false);
        return new DateHeaderViewHolder(view);
      }
      // Type -1 also gets a date header holder, but onBindViewHolder matches neither branch, so it
      // stays unbound.
      default: {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_list_item_layout, parent, false);
        return new DateHeaderViewHolder(view);
      }
    }
  }

  /**
   * Deletes the local row and its Firebase copy in the background, then drops the row on the UI
   * thread. The toast and event fire at once without waiting for the delete.
   */
  private void deleteRequest(final int position) {
    // A row already removed has no position. The request is read at click time, so a later
    // change of positions does not change which request is deleted.
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    final Request request = (Request) items.get(position);
    final BackgroundHelper backgroundHelper = new BackgroundHelper();
    backgroundHelper.executeCode(new ThreadHelper() {
      @Override
      public void threadCode() {
        // The Firebase key is read before the local row is deleted and used for the remote delete,
        // which runs only after the UI removal has been posted.
        String firebaseKey = request.getFirebaseKey();
        AppDatabase.getInstance(host.getContext()).restClientDao().deleteRequestByTimestamp(request.getTimestamp());
        // The list the RecyclerView reads is changed on the UI thread only, at the request's
        // current index; a list reloaded meanwhile no longer holds it.
        backgroundHelper.executeCodeUi(host.getActivity(), new ThreadHelper() {
          @Override
          public void threadCode() {
            int index = items.indexOf(request);
            if (index != -1) {
              items.remove(index);
              notifyItemRemoved(index);
            }
          }
        });
        Utility.getInstance().deleteFirebaseRequest(firebaseKey);
      }
    });

    // A full refresh after 500 ms rebinds every row after the removal.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        notifyDataSetChanged();
      }
    }, 500);
    Utility.getInstance().showToast(host.getString(R.string.request_has_been_deleted), host.getContext());
    Utility.getInstance().logEvent("HISTORY", "HISTORY_REQUEST_DELETE", new HashMap());
  }

  /**
   * Binds a request row or a date header by the item at position; the holder type matches because
   * getItemViewType uses the same instanceof tests.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (items.get(position) instanceof Request) {
      HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
      final Request request = ((Request) items.get(position));
      historyViewHolder.methodText.setText(request.getMethod());
      // A blank URL falls back to the notification endpoint; with neither, the recycled text from
      // an earlier row stays.
      if (!TextUtils.isEmpty(request.getUrl())) {
        historyViewHolder.urlText.setText(request.getUrl());
      } else if (request.getNotification() != null) {
        historyViewHolder.urlText.setText(request.getNotification().getEndPoint());
      }

      historyViewHolder.methodText.setBackgroundDrawable(Utility.getInstance().createBackgroundDrawable(host.getContext(), R.color.text_icons, R.color.colorPrimary));
      Format formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
      // The timestamp string is parsed as epoch milliseconds, which SimpleDateFormat formats as
      // that instant; a non-numeric timestamp throws NumberFormatException here.
      String dateStr = formatter.format(Long.parseLong(request.getTimestamp()));
      historyViewHolder.timeText.setText(dateStr);
      historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A request with a notification opens FcmTabsFragment, which gets only the timestamp;
          // any other opens RequestResponseFragment with the whole request as a Parcelable.
          if (request.getNotification() != null) {
            Fragment fragment = new FcmTabsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", request.getTimestamp());
            fragment.setArguments(bundle);
            ((MainActivity) host.getActivity()).openFragment(fragment, false, false);
            Utility.getInstance().logEvent("HISTORY", "HISTORY_REQUEST_CLICK", new HashMap());
          } else {
            Fragment fragment = new RequestResponseFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_request", request);
            fragment.setArguments(bundle);
            ((MainActivity) host.getActivity()).openFragment(fragment, false, false);
            Utility.getInstance().logEvent("HISTORY", "HISTORY_REQUEST_CLICK", new HashMap());
          }
        }
      });
      historyViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is read when tapped rather than the one bound, so a row that moved after
          // binding still deletes its current request.
          deleteRequest(historyViewHolder.getBindingAdapterPosition());
        }
      });
      // The colour bar is set only when the response code is non-empty and all digits;
      // otherwise it gets the layout's colour back.
      if (request.getResponse() != null && !TextUtils.isEmpty(request.getResponse().getResponseCode())
          && TextUtils.isDigitsOnly(request.getResponse().getResponseCode())) {
        int color = Utility.getInstance().getResponseCodeColor(Integer.parseInt(request.getResponse().getResponseCode()));
        historyViewHolder.colorBar.setBackgroundColor(color);
      } else {
        historyViewHolder.colorBar.setBackgroundResource(R.color.secondary_text);
      }
      historyViewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The dialog gets the request through a HistoryHelper callback rather than arguments, so
          // it receives this exact object.
          AddCollectionDialogFragment dialogFragment = new AddCollectionDialogFragment();
          dialogFragment.setHistoryHelper(new HistoryHelper() {
            @Override
            public Request getHistoryRequest() {
              return request;
            }
          });
          dialogFragment.show(host.getFragmentManager(), AddCollectionDialogFragment.class.getName());
        }
      });
    } else if (items.get(position) instanceof String) {
      // Header strings must match the MMM dd, yyyy form to become Today or Yesterday; the
      // comparison ignores case, and any other string is shown as is.
      DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
      String today = formatter.format(new Date());
      Calendar calendar = Calendar.getInstance();
      // Yesterday is today minus one calendar day in the default time zone, formatted the same
      // way.
      calendar.add(Calendar.DATE, -1);
      String yesterday = formatter.format(calendar.getTime());
      DateHeaderViewHolder dateViewHolder = (DateHeaderViewHolder) holder;
      if (today.equalsIgnoreCase(items.get(position).toString())) {
        dateViewHolder.dateText.setText("Today");
      } else if (yesterday.equalsIgnoreCase(items.get(position).toString())) {
        dateViewHolder.dateText.setText("Yesterday");
      } else {
        dateViewHolder.dateText.setText(items.get(position).toString());
      }
    }
  }

  /**
   * Besides counting, this toggles the host's empty layout, so it runs each time RecyclerView asks
   * for the count and needs host.emptyLayout set.
   */
  @Override
  public int getItemCount() {
    if (items.isEmpty()) {
      host.emptyLayout.setVisibility(View.VISIBLE);
    } else {
      host.emptyLayout.setVisibility(View.GONE);
    }
    return items.size();
  }

  /**
   * Does nothing without a host; otherwise grouping and the full redraw both run on the UI thread,
   * so items is only replaced there.
   */
  public void refreshItems(final List requests) {
    if (host != null) {
      BackgroundHelper backgroundHelper = new BackgroundHelper();
      backgroundHelper.executeCodeUi(host.getActivity(), new ThreadHelper() {
        @Override
        public void threadCode() {
          items = Utility.getInstance().groupRequestsByDate(requests);
          notifyDataSetChanged();
        }
      });
    }
  }
}
