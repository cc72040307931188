/*
 * Feeds an ExpandableListView with sign-in statistics grouped by time. Group i is the StatBean
 * stored under GROUP_TITLE in groupData.get(i). Its children are the StatChildBeans stored under
 * CHILD_TITLE in each map of childData.get(i), so the two lists must be aligned by group index.
 * Group rows show the sign time, and child rows show a text with a count and a suffix. Every view
 * call inflates a new row.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.StatBean;
import com.ellatro.esign.bean.StatChildBean;

import java.util.List;
import java.util.Map;

public class ByTimeAdapter extends BaseExpandableListAdapter {

	LayoutInflater mInflater = null;
	/**
	 * These are the lookup keys the caller must use when filling the maps. A map without its key
	 * yields null, and the bean getter calls in the view methods then throw NullPointerException.
	 */
	private static final String GROUP_TITLE = "GROUP_TITLE", CHILD_TITLE = "CHILD_TITLE";
	Context mContext;
	List<List<Map<String, StatChildBean>>> childData;
	List<Map<String, StatBean>> groupData;

	public ByTimeAdapter(Context context, List<Map<String, StatBean>> groupData, List<List<Map<String, StatChildBean>>> childData) {
		this.mContext = context;
		this.childData = childData;
		this.groupData = groupData;
	}

	@Override
	public StatChildBean getChild(int groupPosition, int childPosition) {
		// A three-level lookup: the group's list, then the child's map, then the entry under
		// CHILD_TITLE.
		return childData.get(groupPosition).get(childPosition).get(CHILD_TITLE);
	}

	// 取得当前被选中group指定位置的child的ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the bare child position, so children in different groups share ids.
		return childPosition;
	}

	// 取得显示给定分组给定子位置的数据用的视图
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.stat_by_item, null);
		TextView textPoint = (TextView) rowView.findViewById(R.id.stat_by_content);
		TextView textCount = (TextView) rowView.findViewById(R.id.stat_by_count);
		String itemPoint = getChild(groupPosition, childPosition).getTimeaddress();
		textPoint.setText(itemPoint);
		String itemCount = getChild(groupPosition, childPosition).getCount();
		// A count equal to the text "null" shows as 0. Any other value is shown as it is; for
		// example, "5" becomes "5" followed by the suffix string.
		if (!"null".equals(itemCount)) {
			textCount.setText(itemCount+ mContext.getString(R.string.text_noamal_sign_meet2));
		} else {
			textCount.setText("0"+ mContext.getString(R.string.text_noamal_sign_meet2));
		}
		return rowView;
	}

	// 返回给定组内的孩子的数量
	@Override
	public int getChildrenCount(int groupPosition) {
		// This throws if childData has no entry at groupPosition, so childData needs at least as
		// many entries as groupData.
		return childData.get(groupPosition).size();
	}

	// 返回给定的组
	@Override
	public StatBean getGroup(int groupPosition) {
		return groupData.get(groupPosition).get(GROUP_TITLE);
	}

	// 返回组的数量
	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/** 返回显示给定组的视图 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.bytime_title, null);
		TextView titleTextView = (TextView) rowView.findViewById(R.id.stat_bytime_title);
		// A group row shows only the sign time of its StatBean.
		titleTextView.setText(getGroup(groupPosition).getSigntime());
		return rowView;
	}

	/** 指示子项和组的ID是否稳定 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
