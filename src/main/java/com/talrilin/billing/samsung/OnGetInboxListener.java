package com.talrilin.billing.samsung;

import java.util.ArrayList;

/**
 * 이벤트 리스너 
 */
public interface OnGetInboxListener {
	
	/**
	 * IAP 서버로 부터 받은 응답값을 통해 상품 가격 상세내용(InboxVO)을 받아온다. 
	 */
	public void onGetItemInbox(ErrorVo _errorVO, ArrayList<InboxVo> _itemList);

}
