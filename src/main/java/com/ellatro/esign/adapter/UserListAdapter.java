/*
 * Shows sign-in users, each with a round head image, name, company and signed mark. When the
 * adapter was built with examine set to 1, each row also has a tappable examine icon. Tapping it
 * runs examineListener, which reads that user's isin flag and calls updateIsIn with the flipped
 * value. updateIsIn posts the change, shows a progress dialog while the request runs, and at the
 * end sends the user-list update broadcast and toasts the server's resultDec text. The adapter
 * only reads the user list and never changes it.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.UserManageActivity;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.WebImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到人员adapter
 */
public class UserListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserBean> mUserData;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; each getView call replaces it.
	 */
	private MyHolder myHolder;
	/**
	 * mIsIn and mIsCheckIn hold the flags of the last bound row only and serve as scratch values
	 * inside getView.
	 */
	private String mIsIn;
	private String mIsCheckIn;
	private examineListener listener;
	/**
	 * A value of 1 shows the examine icon on every row; any other value hides it.
	 */
	private int mExamine = 0;

	public UserListAdapter(Context context, ArrayList<UserBean> userData,
			int examine) {
		mContext = context;
		mUserData = userData;
		mExamine = examine;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mUserData.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (null == contentView) {
			myHolder = new MyHolder();
			contentView = inflater.inflate(R.layout.userlist_item, null);
			myHolder.imgHeadImg = (WebImageView) contentView
					.findViewById(R.id.img_userlist_item_head);
			myHolder.textName = (TextView) contentView
					.findViewById(R.id.text_userlist_item_name);
			myHolder.textCompany = (TextView) contentView
					.findViewById(R.id.text_userlist_item_company);
			myHolder.imgSigned = (ImageView) contentView
					.findViewById(R.id.img_signed);
			myHolder.imgExamine = (ImageView) contentView
					.findViewById(R.id.img_userlist_examine);
			contentView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) contentView.getTag();
		}
		// A new listener is made on each bind, so a click acts on this row's current position
		// rather than the position the recycled view first showed.
		listener = new examineListener(position);
		if (mExamine == 1) {

			myHolder.imgExamine.setVisibility(View.VISIBLE);
			myHolder.imgExamine.setOnClickListener(listener);
		} else {
			myHolder.imgExamine.setVisibility(View.GONE);
		}

		// A fixed suffix is appended to the user's head image value to form the URL that is
		// loaded.
		String imgURL = mUserData.get(position).getHeadimage()
				+ "@1e_80w_80h_1c_0i_1o_99Q_1x.jpg";
		myHolder.imgHeadImg.setRoundImageWithURL(mContext, imgURL,
				R.drawable.toolbox_username, 20, true);
		// The literal string "null" marks a missing field. Such fields show empty, so a recycled
		// row keeps none of its older text.
		if (!"null".equals(mUserData.get(position).getUsername())) {
			myHolder.textName.setText(mUserData.get(position).getUsername());
		} else {
			myHolder.textName.setText("");
		}
		if (!"null".equals(mUserData.get(position).getCompanyname())) {
			myHolder.textCompany.setText(mUserData.get(position)
					.getCompanyname());
		} else {
			myHolder.textCompany.setText("");
		}
		mIsIn = mUserData.get(position).getIsin();
		// isin "1" picks examine_on; any other value, such as "0" or "null", picks examine_off.
		// The background is set even when the icon is hidden.
		if ("1".equals(mIsIn)) {
			myHolder.imgExamine.setBackgroundResource(R.drawable.examine_on);
		} else {
			myHolder.imgExamine.setBackgroundResource(R.drawable.examine_off);
		}
		try {
			// Both flags set the same mark, and the ischeckin test runs last, so it decides the
			// result. A checkinStatus of 1 with an ischeckin of "0" ends GONE, and a checkinStatus
			// of 0 with an ischeckin of "1" ends VISIBLE.
			int checkinStatus = mUserData.get(position).getCheckinStatus();
			if (1 == checkinStatus) {
				myHolder.imgSigned.setVisibility(View.VISIBLE);
			} else {
				myHolder.imgSigned.setVisibility(View.GONE);
			}
			mIsCheckIn = mUserData.get(position).getIscheckin();
			if ("1".equals(mIsCheckIn)) {
				myHolder.imgSigned.setVisibility(View.VISIBLE);
			} else {
				myHolder.imgSigned.setVisibility(View.GONE);
			}
		} catch (Exception ex) {

		}
		return contentView;
	}

	/**
	 * Posts the new isIn value for one user. mUserData is not changed here. Receivers of the
	 * com.ellatro.esign.update broadcast are left to refresh.
	 */
	public void updateIsIn(String userid, final String isIn) {
		String reqURL = "https://api.example/ecapi/api/manager/isIn";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("isIn", isIn);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// These fields belong to this handler, so each request keeps its own result.
					// They are filled only when the reply parses as JSON holding both keys.
					int resultCode = -1;
					String resultDec = "";

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								mContext.getString(R.string.please_wait1),
								mContext);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// An empty reply skips parsing and leaves the progress dialog up; onFinish
						// dismisses it.
						if (!TextUtils.isEmpty(content)) {
							Utils.dismissProgress();
							try {
								JSONObject jsonObject = new JSONObject(content);
								// getInt and getString throw JSONException when a key is missing
								// or of the wrong type. The exception is caught, so resultDec
								// keeps its earlier text.
								resultCode = jsonObject.getInt("result");
								resultDec = jsonObject.getString("resultDec");

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtils
								.showShort(
										mContext,
										mContext.getString(R.string.text_login_net_exception));
						Log.e("data", "error content = " + content);
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();
						super.onFinish();
						try {
							// The broadcast goes out whatever the server's result code was, so
							// receivers refresh after every request that reaches this point.
							Intent it = new Intent(UserManageActivity.UPDATE_USERLIST);
							mContext.sendBroadcast(it);
							ToastUtils.showShort(mContext, resultDec);
						} catch (Exception ex) {

						}
					}

				});
	}

	private class examineListener implements OnClickListener {
		private int mPosition;

		public examineListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View view) {
			isIn(view);
		}

		/**
		 * Flips the flag: isin "1" sends "0"; "0" or any other value, such as "null", sends "1".
		 * mPosition is the position from when the row was last bound.
		 */
		private void isIn(View view) {
			switch (view.getId()) {
			// Only clicks on the examine icon act, and that icon is the only view this listener is
			// attached to here.
			case R.id.img_userlist_examine:
				try {
					String isin = mUserData.get(mPosition).getIsin();
					if ("1".equals(isin)) {
						updateIsIn(mUserData.get(mPosition).getUserid(), "0");
					} else if ("0".equals(isin)) {
						updateIsIn(mUserData.get(mPosition).getUserid(), "1");
					} else {
						updateIsIn(mUserData.get(mPosition).getUserid(), "1");
					}
				} catch (Exception ex) {

				}

				break;

			default:
				break;
			}
		}
	}

	class MyHolder {
		WebImageView imgHeadImg;
		TextView textName;
		TextView textCompany;
		ImageView imgSigned;
		ImageView imgExamine;
	}

}
