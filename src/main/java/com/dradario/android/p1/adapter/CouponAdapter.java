/*
 * Shows one coupon code per row, reading rows from the list passed to the constructor and reusing
 * recycled row views.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.CouponCodeDBHelper;
import com.dradario.android.p1.model.CouponCode;

import java.util.List;

public class CouponAdapter extends ArrayAdapter<CouponCode>{

	private final String TAG = CouponAdapter.class.getName();
	private List<CouponCode> couponCodeRowItem;
	private Context context;
	private CouponCodeDBHelper couponDBHelper;
	
	
	public CouponAdapter(Context context, int resource,List<CouponCode> couponItem) {
		super(context, resource, couponItem);
		this.context = context; 
		couponDBHelper = new CouponCodeDBHelper(context);
		this.couponCodeRowItem = couponItem; 
	
	}
	
	/**
	 * Item ids are just positions, so they do not stay with a coupon when the list changes.
	 */
	public long getItemId(int position) {
	    return position;
	}
	
	/**
	 * The count comes from the constructor's list object, so changes to that list appear on the
	 * next redraw.
	 */
	public int getCount() {
		return this.couponCodeRowItem.size();
	}

	public CouponCode getItem(int index) {
		return this.couponCodeRowItem.get(index);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
			// Inflates only when no recycled view is given; the text view is looked up on every
			// call because no holder is kept.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.coupon_list_row_item, null);
				}
			
			TextView usedCouponText = (TextView) convertView.findViewById(R.id.txtViewUsedCouponId);
			
			final CouponCode objCouponCode = (CouponCode) this.couponCodeRowItem.get(position);
			     
			// When the coupon or its code is null, the text is not set for this row.
			if (objCouponCode != null) {
					String userCoupon = (objCouponCode.getCoupon_code());
					 
					if (userCoupon != null){
						usedCouponText.setText(userCoupon);
						usedCouponText.setSelected(true);
						
					}
				} 
			  
			return convertView;  
		  
	  }

}
