/*
 * Grid adapter that shows one image per path in imageList. Each path is joined to a fixed base
 * address and loaded by ImageLoader with the shared head-picture options. Subclasses choose the
 * item layout and the image view through the protected constructor, and the rest of the behaviour
 * is shared.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;

import java.util.List;

/**
 * 图片格子（活动快照，cover 里的图片路径）。
 */
public class CommonPictureGridViewAdapter extends BaseAdapter {
	/** 图片路径，没有设置时为 null */
	public List<String> imageList = null;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction; getView inflates itemLayout and looks up imageId inside it.
	 */
	private final int itemLayout, imageId;

	public CommonPictureGridViewAdapter(Context context) {
		this(context, R.layout.gridview_item_commom_picture, R.id.image);
	}

	/** 用别的格子布局和其中的图片控件 */
	protected CommonPictureGridViewAdapter(Context context, int itemLayout, int imageId) {
		inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
		this.imageId = imageId;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid, so a caller sets imageList and then refreshes.
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the item the grid's layout
			// params.
			convertView = inflater.inflate(itemLayout, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(imageId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The path is appended directly to the base, so it must be relative. A failed load or
		// empty path shows the default head icon through MSYApplication.options.
		ImageLoader.getInstance().displayImage("http://api.example/" + imageList.get(position),
				holder.image, MSYApplication.options);
		return convertView;
	}

	class ViewHolder {
		ImageView image;	//图片
	}
}
