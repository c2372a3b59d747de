/*
 * Shows a list of strings in a ListView-style adapter, one TextView row per item, reusing recycled
 * row views.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.restclient.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderAdapter extends BaseAdapter {
  private List items = new ArrayList();
  private Context context;

  public HeaderAdapter(List items, Context context) {
    this.items = items;
    this.context = context;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every item reports the same id, 0, so ids cannot tell rows apart.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.text_view_list_item_layout, null);
    }

    TextView textView = convertView.findViewById(R.id.textView);
    // Each item is cast to CharSequence, so the list must hold strings or other CharSequence
    // values.
    textView.setText((CharSequence) items.get(position));
    return convertView;
  }
}
