/*
 * Reuses the picture grid of CommonPictureGridViewAdapter with the circle picture item layout and
 * its activity_member_avatar image view.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;

import com.tornelio.dalingjie.R;

/**
 * 活动成员头像格子（pic_list 里的图片路径）。
 */
public class CirclePictureGridViewAdapter extends CommonPictureGridViewAdapter {

	public CirclePictureGridViewAdapter(Context context) {
		super(context, R.layout.gridview_item_circle_picture, R.id.activity_member_avatar);
	}
}
