/*
 * Callback the radar result adapter receives so it can request a fresh search.
 */
package com.tornelio.dalingjie.activity.mycard.exchange;

public interface UpdateRadarStatusImple {
	public void updateRadarStatus();
}
