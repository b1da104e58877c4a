package com.dranovan.zhxydywx.bll;

import com.dranovan.zhxydywx.httpdal.PayHttpDal;

import java.util.Map;

/**
 * 支付
 */
public class PayBll {
	/**
	 * Unlike the other Bll classes this needs no context or token, so params must already carry
	 * everything the request needs.
	 */
	PayHttpDal payHttpDal;
	
	public PayBll() {
		super();
		payHttpDal = new PayHttpDal();
	}

	/**
	 * 提交支付
	 * @param params 支付参数
	 * @return 返回支付对象
	 */
	public String requestPay(Map<String,String> params){
		return payHttpDal.requestPay(params);
	}
	/**
	 * 检查支付是否成功 
	 * @param payment_plugin_id 支付通道<br>
	 * @param order_trade_no 订单号
	 * @return 返回支付是否成功信息 
	 */
	public String getPay(String payment_plugin_id,String order_trade_no){
		return payHttpDal.getPay(payment_plugin_id, order_trade_no);
	}
}
