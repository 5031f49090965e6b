/*
 * Shows agenda entries, each a map of strings, as rows with time, content, profession and person
 * name. A row is inflated only when no recycled view is given, and its TextViews are cached in a
 * ViewHolder tag. Every call refills those TextViews from the map at the requested position.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornelio.dalingjie.R;

import java.util.List;
import java.util.Map;

public class AgendaListViewAdapter extends BaseAdapter {
	private List<Map<String, String>> list;

	private LayoutInflater inflater;

	public AgendaListViewAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so entries cannot be
		// read back through the adapter; callers need the list they passed in.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			Log.d("adapter","create");
			convertView = inflater.inflate(R.layout.adapter_item_agenda, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView
					.findViewById(R.id.agenda_item_time);
			holder.contain = (TextView) convertView
					.findViewById(R.id.agenda_item_contain);
			holder.profession = (TextView) convertView
					.findViewById(R.id.agenda_item_profession);
			holder.name = (TextView) convertView
					.findViewById(R.id.agenda_item_person_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("adapter","draw");
		// A key missing from the map gives null, which TextView.setText shows as empty text.
		Map<String, String> map = list.get(position);
		holder.time.setText(map.get("agenda_time"));
		holder.contain.setText(map.get("agenda_contain"));
		holder.profession.setText(map.get("agenda_profession"));
		holder.name.setText(map.get("agenda_name"));
		return convertView;
	}

	class ViewHolder {

		TextView time;
		TextView contain;
		TextView profession;
		TextView name;

	}

}
