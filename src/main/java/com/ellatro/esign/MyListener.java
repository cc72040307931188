package com.ellatro.esign;

/**
 * Asks a screen to reload its data for the given meeting, room and user.
 */
public interface MyListener {
	//监听回调刷新的方法
	public void refreshActivity(String meetid,String roomid,String userid);
}
