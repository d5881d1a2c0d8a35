/*
 * Holds the billing request code, app key and premium product SKU used by the purchase tasks.
 */
package com.talrilin.billing;

public class BillingConfig {
	public static final int PRO_REQUEST = 12779;
	
	public static String getApplicationKey() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}
	
	
	public static String getPremiumProductSku() {
		return "taptap_pro_version";
	}
}
