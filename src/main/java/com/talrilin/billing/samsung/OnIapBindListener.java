/*
 * Callback receiving an integer error code when IAP binding finishes.
 */
package com.talrilin.billing.samsung;

/**
 * 이벤트 리스너 
 */
public interface OnIapBindListener {
	
	public void onBindIapFinished(int errorCode);

}
