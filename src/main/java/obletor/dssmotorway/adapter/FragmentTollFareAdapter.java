/*
 * Feeds a list view with toll rows built from parallel lists that the caller hands over through
 * the setters before the adapter is used. The row count comes from the name list, and each
 * position reads the same index from the number, fare-type and three fare lists, so all of them
 * must be at least that long. The fare type picks one of three badge layouts, drawing on the first
 * two bitmaps of the image list. Each row is inflated fresh from the list item layout and filled
 * in one pass.
 */
package obletor.dssmotorway.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obletor.dssmotorway.R;

import java.util.ArrayList;

public class FragmentTollFareAdapter extends BaseAdapter {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Static, so it is shared by every instance; each constructor call replaces it with the
	 * inflater of the newest activity.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Per-row fare type; only "cash", "get_card" and "return_cash" change the row, and any other
	 * value leaves the badges and detail block as the layout inflates them.
	 */
	private ArrayList<String> tollFareTypeIDList;
	
	private ArrayList<String> tollNumberList;
	private ArrayList<String> tollNameList;
	private ArrayList<String> tollFare4wheel;
	private ArrayList<String> tollFare6wheel;
	private ArrayList<String> tollFare10wheel;
	/**
	 * Badge images: index 0 is drawn for cash and index 1 for card, so a "get_card" or
	 * "return_cash" row needs at least two entries.
	 */
	private ArrayList<Bitmap> tollImg;
	
	Typeface tf;
	private Activity act;
	
	/**
	 * All lists stay null until their setters run, so every setter must be called before the list
	 * view asks for the count or a row.
	 */
	public FragmentTollFareAdapter(Activity a) {
		act = a;
		inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
	}

	public void setTollNumberList(ArrayList<String> tollNumberList) {
		this.tollNumberList = tollNumberList;
	}

	public void setTollNameList(ArrayList<String> tollNameList) {
		this.tollNameList = tollNameList;
	}

	public void setTollFareTypeIDList(ArrayList<String> tollFareTypeIDList) {
		this.tollFareTypeIDList = tollFareTypeIDList;
	}

	public void setTollFare4wheel(ArrayList<String> tollFare4wheel) {
		this.tollFare4wheel = tollFare4wheel;
	}

	public void setTollFare6wheel(ArrayList<String> tollFare6wheel) {
		this.tollFare6wheel = tollFare6wheel;
	}

	public void setTollFare10wheel(ArrayList<String> tollFare10wheel) {
		this.tollFare10wheel = tollFare10wheel;
	}

	@Override
	public int getCount() {
		// Taken from the name list alone; the other lists are read at the same positions without a
		// bound check.
		return tollNameList.size();
	}

	public void settollImg(ArrayList<Bitmap> tollImg) {
		this.tollImg = tollImg;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not a row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused and the holder is not kept as a tag, so each call inflates and
		// looks up a whole new row.
		final ViewHolder holder = new ViewHolder();
		final View view = inflater.inflate(R.layout.fragment_toll_fare_list_item, null);

		holder.txtTollNumber = (TextView) view.findViewById(R.id.txtTollNumber);
		holder.txtTollName = (TextView) view.findViewById(R.id.txtTollName);

		holder.layoutCashOrCard = (LinearLayout) view.findViewById(R.id.layoutCashOrCard);
		holder.layoutCashOrCard2 = (LinearLayout) view.findViewById(R.id.layoutCashOrCard2);
		holder.imgCashOrCard = (ImageView) view.findViewById(R.id.imgCashOrCard);
		holder.imgCashOrCard2 = (ImageView) view.findViewById(R.id.imgCashOrCard2);
		holder.txtCashOrCard = (TextView) view.findViewById(R.id.txtCashOrCard);
		holder.txtCashOrCard2 = (TextView) view.findViewById(R.id.txtCashOrCard2);
		
		holder.layoutDetail = (LinearLayout) view.findViewById(R.id.layoutDetail);
		holder.txt4WheelCost = (TextView) view.findViewById(R.id.txt4WheelCost);
		holder.txt6WheelCost = (TextView) view.findViewById(R.id.txt6WheelCost);
		holder.txt10WheelCost = (TextView) view.findViewById(R.id.txt10WheelCost);
		
		// Example: "cash" shows the fare details under a green badge with image 0 and hides the
		// second badge.
		if (tollFareTypeIDList.get(position).equals("cash")) {
			holder.layoutDetail.setVisibility(View.VISIBLE);
			holder.layoutCashOrCard.setBackgroundResource(android.R.color.holo_green_dark);
			holder.layoutCashOrCard2.setVisibility(View.GONE);
			holder.txtCashOrCard.setText(this.act.getText(R.string.toll_fare_txt_cash));
			holder.imgCashOrCard.setImageBitmap(tollImg.get(0));
		} else if (tollFareTypeIDList.get(position).equals("get_card")) {
			holder.layoutDetail.setVisibility(View.GONE);
			holder.layoutCashOrCard.setBackgroundResource(R.color.bg_color_orange);
			holder.layoutCashOrCard2.setVisibility(View.GONE);
			holder.txtCashOrCard.setText(this.act.getText(R.string.toll_fare_txt_get_card));
			holder.imgCashOrCard.setImageBitmap(tollImg.get(1));
		} else if (tollFareTypeIDList.get(position).equals("return_cash")) {
			Log.d(TAG, "return_cash");
			holder.layoutDetail.setVisibility(View.VISIBLE);
			holder.layoutCashOrCard.setBackgroundResource(R.color.bg_color_orange);
			holder.txtCashOrCard.setText(this.act.getText(R.string.toll_fare_txt_return_cash));

			holder.layoutCashOrCard2.setVisibility(View.VISIBLE);
			holder.imgCashOrCard.setImageBitmap(tollImg.get(0));
			holder.layoutCashOrCard2.setBackgroundResource(android.R.color.holo_green_dark);
			holder.txtCashOrCard2.setText(this.act.getText(R.string.toll_fare_txt_return_card));
			holder.imgCashOrCard2.setImageBitmap(tollImg.get(1));
		}

		holder.txtTollNumber.setText(tollNumberList.get(position));
		holder.txtTollName.setText(tollNameList.get(position));

		// Fares are set for every row type, including those whose detail block is hidden.
		holder.txt4WheelCost.setText(tollFare4wheel.get(position));
		holder.txt6WheelCost.setText(tollFare6wheel.get(position));
		holder.txt10WheelCost.setText(tollFare10wheel.get(position));

		return view;
	}

	public static class ViewHolder {

		public TextView txtTollNumber;
		public TextView txtTollName;
		public TextView txtCashOrCard;
		public TextView txtCashOrCard2;
		
		public LinearLayout layoutCashOrCard;
		public LinearLayout layoutCashOrCard2;
		public ImageView imgCashOrCard;
		public ImageView imgCashOrCard2;
		
		public LinearLayout layoutDetail;
		public TextView txt4WheelCost;
		public TextView txt6WheelCost;
		public TextView txt10WheelCost;
	}
	
}
