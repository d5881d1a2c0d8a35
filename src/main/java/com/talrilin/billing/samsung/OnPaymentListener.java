package com.talrilin.billing.samsung;

/**
 * 이벤트 리스너 
 */
public interface OnPaymentListener {
	
	/**
	 * IAP 서버로 부터 받은 응답결과를 전달한다. 
	 */
	public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO);

}
