/*
 * Backs the navigation drawer list with an ordered list of DrawerModel rows, filled by addItem and
 * addHeader. Each row's isHeader flag picks both its layout and its view type, so the ListView
 * only hands back a recycled view built from the same layout. Header rows are disabled, which
 * stops them being selected or clicked.
 */
package aky.akshay.coveralgorithm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Rows of the navigation drawer: items with an icon, and headers that can't be clicked
public class DrawerAdapter extends BaseAdapter {
	private Context mContext;
	private List<DrawerModel> mItems = new ArrayList<DrawerModel>();

	public DrawerAdapter(Context context) {
		mContext = context;
	}

	public void addItem(int title, int iconRes) {
		mItems.add(new DrawerModel(title, iconRes));
	}

	public void addHeader(int title) {
		mItems.add(new DrawerModel(title, 0, true, false));
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the two values getItemViewType returns, 0 for items and 1 for headers.
		// Otherwise getView could be handed a recycled view inflated from the other layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).isHeader ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mItems.get(position).isHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerModel item = mItems.get(position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (item.isHeader) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.drawer_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.action_headers)).setText(item.title);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.action_icon)).setImageResource(item.iconRes);
			((TextView) convertView.findViewById(R.id.action_text)).setText(item.title);
		}
		return convertView;
	}
}
