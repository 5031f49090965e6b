package com.tornelio.dalingjie.activity.cardholder;

/**
 * Receives the chosen filter: function and industry ids or null, province as text.
 */
public interface FilterResultImpl {

	/**
	 * 筛选数据
	 * 
	 * @param functionStr
	 * @param areaStr
	 * @param industryStr
	 */
	public void onFilterData(String functionStr, String areaStr, String industryStr);
}
