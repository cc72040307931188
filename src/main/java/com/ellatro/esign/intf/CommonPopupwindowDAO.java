package com.ellatro.esign.intf;

/**
 * Custom callback interface
 * 
 */
public interface CommonPopupwindowDAO {

	/**
	 * Notify the location of the item
	 *
	 * @param position
	 *            position
	 */
	public void positionItem(int position);

}
