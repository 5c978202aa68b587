/*
 * Renders the stops of one train route as list rows, each built from a map keyed "F_Id",
 * "F_RouteType", "F_RouteName" and "F_RunTimeLen". The route type code decides the look of a row.
 * The start stop gets a start icon, a red name and its departure time. Intermediate stops get a
 * station icon and the run time. The end stop gets an end icon, a red name and the run time.
 * getItem returns the row's map and getItemId returns its position.
 */
package com.braroria.hpt.ui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.TextFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询车次列表适配器
 * 
 */
public class OrderSlidingListAdapter extends BaseAdapter {
	/**
	 * These codes are compared as strings against each row's "F_RouteType" value.
	 */
	private static final String RouteType_Start = "0"; // 始发站
	private static final String RouteType_Route = "1"; // 经停站
	private static final String RouteType_End = "2"; // 终点站

	private Context context;
	private List<Map<String, String>> data;
	private Map<String, String> views = null; // 显示的view map记录，避免反复的构造view

	public OrderSlidingListAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
		views = new HashMap<String, String>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// 只有当view不存在才进行构造
		if (!views.containsKey(position)) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_order_detail, null);
			TextView txtId = (TextView) view.findViewById(R.id.txtId);
			ImageView imgStartEnd = (ImageView) view.findViewById(R.id.imgStartEnd);
			ImageView imgStation = (ImageView) view.findViewById(R.id.imgStation);
			TextView txtStationName = (TextView) view.findViewById(R.id.txtStationName);
			TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
			CheckBox cbMultiple = (CheckBox) view.findViewById(R.id.cbMultiple);
			View vStart = view.findViewById(R.id.vStart);
			View vEnd = view.findViewById(R.id.vEnd);

			String Id = data.get(position).get("F_Id");
			String RouteType = data.get(position).get("F_RouteType");
			String RouteName = data.get(position).get("F_RouteName");
			// This default text is used by intermediate and end rows; the start row replaces it.
			String RunTimeLen = "运行时长 " + TextFormat.getRunTime(data.get(position).get("F_RunTimeLen")); // 默认显示运行时长

			txtId.setText(Id);
			txtStationName.setText(RouteName);
			// The multi-select checkbox is hidden on every row.
			cbMultiple.setVisibility(View.GONE);
			// A type outside the three codes leaves the icons at the layout defaults and txtInfo
			// unset.
			if (RouteType_Start.equals(RouteType)) { // 始发站
				imgStartEnd.setImageResource(R.drawable.ico_start);
				txtStationName.setTextColor(context.getResources().getColor(R.color.red));
				// For the start stop, "F_RunTimeLen" is read as a departure time, formatted, and
				// followed by "开".
				RunTimeLen = TextFormat.getStartTime(data.get(position).get("F_RunTimeLen")) + "开";// 查询到当前车次的始发时间
				txtInfo.setText(RunTimeLen);
				// The start row hides vEnd and the end row hides vStart; intermediate rows keep
				// both.
				vEnd.setVisibility(View.GONE);
			} else if (RouteType_Route.equals(RouteType)) { // 经停站
				imgStartEnd.setVisibility(View.GONE);
				imgStation.setVisibility(View.VISIBLE);
				txtInfo.setText(RunTimeLen);
			} else if (RouteType_End.equals(RouteType)) { // 终点站
				imgStartEnd.setImageResource(R.drawable.ico_end);
				txtStationName.setTextColor(context.getResources().getColor(R.color.red));
				txtInfo.setText(RunTimeLen); // 查询到当前车次的运行时长
				vStart.setVisibility(View.GONE);
			}
			views.put(String.valueOf(position), String.valueOf(position));
		}
		return view;
	}
}
