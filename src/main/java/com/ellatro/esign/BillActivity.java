/*
 * Shows the signed-in user's bills as a paged list, fetched by POST from a bill-list endpoint ten
 * entries at a time. init wires the list's pull-to-refresh and load-more callbacks to getBillList,
 * and the three calls differ only by load type: the initial load shows a progress dialog and
 * clears rows first, refresh restarts at page 1, and load more asks for the next page. The
 * response handler parses entries into mBillData, which the adapter shares. onFinish then closes
 * the matching indicator, redraws the adapter and advances pageIndex only after a successful load
 * more.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ellatro.esign.adapter.BillAdapter;
import com.ellatro.esign.bean.BillBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.obrovio.view.CustomListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的账单
 * 
 */
public class BillActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack;			// 返回按钮
	private Button mBtnTitle;			// 标题
	private CustomListView mBillListView;

	private BillAdapter mBillListAdapter;
	/**
	 * The same list instance is handed to BillAdapter in init, so rows are added and cleared here
	 * in place and appear after notifyDataSetChanged.
	 */
	private List<BillBean> mBillData = new ArrayList<BillBean>();
	private BillBean mBillBean;

	/**
	 * Last page loaded successfully; starts at 1, is reset to 1 on refresh, and is raised by one
	 * only in onFinish after a load more with result 1.
	 */
	private int pageIndex = 1; // 页码
	/**
	 * Sent as the page size and compared with the returned count to decide whether another page
	 * may exist.
	 */
	private int maxresult = 10; // 每页显示个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		init();
	}

	public void init() {
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.me_check_account));

		mBillListView = (CustomListView) findViewById(R.id.list_bill);

		// Requested before the adapter is set a few lines below; rows filled in by the response
		// are shown when onFinish notifies the adapter.
		getBillList(pageIndex, GlobalVariable.LOAD_INITDATA);

		mBillListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				getBillList(pageIndex, GlobalVariable.LOAD_REFRESH);
			}
		});

		mBillListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Asks for the next page without touching pageIndex, so a failed load more asks
				// for the same page again next time.
				getBillList(pageIndex + 1, GlobalVariable.LOAD_MORE);
			}
		});

		mBillListAdapter = new BillAdapter(BillActivity.this, mBillData);
		mBillListView.setAdapter(mBillListAdapter);
	}

	/**
	 * 获取我的账单数据
	 * 
	 * @param currentpage
	 *            当前页码
	 * @param loadDataType
	 *            加载方式
	 */
	public void getBillList(final int currentpage, final int loadDataType) {
		String reqURL = "https://api.service.example/ecapi/api/manager/billList";
		RequestParams params = new RequestParams();
		params.put("euserid", GlobalVariable.euserid);
		params.put("currentpage", currentpage);
		params.put("maxresult", maxresult);

		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// Starts at -1 and stays there on network failure, so onFinish then matches
					// neither case and leaves the list and adapter untouched.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							Utils.showProgress(
									getString(R.string.loading_text_account),
									BillActivity.this);
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							// The initial load clears before parsing, while refresh clears below
							// only after result is 1, so a refresh whose response is unusable
							// keeps the old rows.
							mBillData.clear();
						}
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject
										.getInt("result");
								if (resultCode == 1) {
									if (loadDataType == GlobalVariable.LOAD_REFRESH) {
										mBillData.clear();
									}
									JSONArray orderArray = jsonObject
											.getJSONArray("orderlist");
									// A full page means more may follow: with maxresult 10, a page
									// of 10 entries keeps load more on, while 7 turns it off and
									// hides its footer.
									if (orderArray.length() == maxresult) {
										mBillListView
												.setCanLoadMore(true);
										mBillListView
												.showLoadMoreView();
									} else {
										mBillListView
												.setCanLoadMore(false);
										mBillListView
												.hidenLoadMoreView();
									}
									if (orderArray.length() > 0) {
										for (int i = 0; i < orderArray.length(); i++) {
											JSONObject orderObj = orderArray
													.getJSONObject(i);
											String orderNumber = orderObj
													.getString("orderNumber");
											String totalPrice = orderObj
													.getString("totalPrice");
											String createTime = orderObj
													.getString("createTime");
											String title = orderObj
													.getString("title");
											String payType = orderObj
													.getString("payType");
											String isPay = orderObj
													.getString("isPay");

											// Each entry gets a new bean, and the field only holds
											// the latest one. A missing key throws JSONException,
											// and entries already added from that page stay in the
											// list.
											mBillBean = new BillBean();
											mBillBean.setOrderNumber(orderNumber);
											mBillBean.setTotalPrice(totalPrice);
											mBillBean.setCreateTime(createTime);
											mBillBean.setTitle(title);
											mBillBean.setPayType(payType);
											mBillBean.setIsPay(isPay);
											mBillData.add(mBillBean);
										}
									} else {
										// An empty page is treated like a failed result: onFinish
										// disables load more and does not advance pageIndex.
										resultCode = 0;
										return;
									}
								} else if (resultCode == 0) {
									resultCode = 0;
									return;
								} else {
									resultCode = 0;
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								resultCode = 0;
							}
						} else {
							resultCode = 0;
							return;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Utils.dismissProgress();
						// Only the initial load shows a toast; refresh and load more just close
						// their own indicator.
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							Utils.dismissProgress();
							mBillListView.hidenLoadMoreView();				
							ToastUtils
							.showShort(
									BillActivity.this,
									getString(R.string.text_login_net_exception));
						} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
							mBillListView.onRefreshComplete();
						} else {
							mBillListView.onLoadMoreComplete();
						}

					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();
						super.onFinish();
						try {
							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								Utils.dismissProgress();
							} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
								mBillListView.onRefreshComplete();
							} else {
								mBillListView.onLoadMoreComplete();
							}
							// Reads the resultCode left by onSuccess; case 0 also redraws, so rows
							// cleared on the initial load disappear.
							switch (resultCode) {
							case 0:
								try {
									mBillListView.setCanLoadMore(false);
									mBillListView.hidenLoadMoreView();
									mBillListAdapter.notifyDataSetChanged();
								} catch (Exception e) {
								}
								break;
							case 1:

								mBillListAdapter.notifyDataSetChanged();
								// Advancing here rather than in onLoadMore keeps pageIndex equal
								// to the last page actually appended.
								if (loadDataType == GlobalVariable.LOAD_MORE) {
									pageIndex += 1;
								}
								break;
							}
						} catch (Exception e) {

						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		}
	}

}
