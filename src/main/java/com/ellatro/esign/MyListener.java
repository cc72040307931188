package com.ellatro.esign;

/**
 * Receives the province, city and district chosen in WheelDialogView.
 */
public interface MyListener {
	//监听回调刷新的方法
	public void refreshActivity(String province,String city,String district);
}
