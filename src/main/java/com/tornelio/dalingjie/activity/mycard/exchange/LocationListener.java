/*
 * Callback through which a Baidu location fix is delivered to a screen.
 */
package com.tornelio.dalingjie.activity.mycard.exchange;

import com.baidu.location.BDLocation;

public interface LocationListener { 
	public void onLocationChanged(BDLocation location);
}
