package com.talrilin.billing.samsung;

import java.util.ArrayList;

/**
 * 이벤트 리스너 
 */
public interface OnGetItemListener {
	
	/**
	 * IAP 서버로 부터 받은 응답결과를 전달한다. 
	 */
	public void onGetItem(ErrorVo _errorVO, ArrayList<ItemVo> _itemList);

}
