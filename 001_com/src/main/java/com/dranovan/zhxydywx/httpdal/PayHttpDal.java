/*
 * Talks to the order service: requestPay posts every entry of the caller's map as a form field to
 * create an order, and getPay asks for the payment result of one order under one payment plugin.
 * Both read a JSON reply and return its result text only when both code and result are present and
 * code is "0". Anything else, including network or parse errors, gives null.
 */
package com.dranovan.zhxydywx.httpdal;

import com.dranovan.android.xutils.HttpUtils;
import com.dranovan.android.xutils.http.RequestParams;
import com.dranovan.android.xutils.http.ResponseStream;
import com.dranovan.android.xutils.http.client.HttpRequest;

import java.util.Map;

import org.json.JSONObject;

public class PayHttpDal {
	public String requestPay(Map<String, String> map){
		try{
			//创建请求参数
			RequestParams params = new RequestParams();
			//将信息Map对象转换为请求参数
			for(Map.Entry<String, String>entry:map.entrySet()){
		   		// The map is copied field by field, so its keys must already match the service's
		   		// parameter names; an empty map sends no fields.
		   		params.addBodyParameter(entry.getKey(), entry.getValue());
			}
			//创建同步请求 对象
			HttpUtils http = new HttpUtils();			
			ResponseStream info = null;
			try {
				//POST方式获取Json数据
				info = http.sendSync(HttpRequest.HttpMethod.POST,"http://203.0.113.10:9001/zhxy-order/cloud/order/app/create.jhtml",params);  	    	
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}			
			//解析数据
			String result = info.readString();  
			JSONObject temp = new JSONObject(result);			
			// isNull is also true for a missing key, so this check keeps the getString calls below
			// from throwing.
			if(temp.isNull("code")||temp.isNull("result"))
				return null;
				// Any code other than "0" falls through to the null at the end.
				if(temp.getString("code").equals("0"))
					return temp.getString("result");
			}catch(Exception e){
				e.printStackTrace();
		    }
			return null;
		}
		
	/**
	 * 查询指定支付方式下指定订单的支付结果
	 * @param payment_plugin_id
	 * @param order_trade_no
	 */	
	public String getPay(String payment_plugin_id,String order_trade_no){
		try{
			//创建请求参数
			RequestParams params = new RequestParams();
			//绑定请求参数
	   		params.addBodyParameter("payment_plugin_id", payment_plugin_id);
	   		params.addBodyParameter("order_trade_no", order_trade_no);
			//创建同步请求 对象
			HttpUtils http = new HttpUtils();	
			// payment stays null unless the reply passes both checks. Network and parse errors are
			// caught inside, so the outer catch only covers building the request.
			String payment=null;
			ResponseStream info = null;
			try{
				//POST方式获取Json数据
				info = http.sendSync(HttpRequest.HttpMethod.POST,"http://203.0.113.10:9001/zhxy-order/cloud/order/app/payment.jhtml",params);  	    	
				//解析数据
				String result = info.readString();  
				JSONObject temp = new JSONObject(result);			
				if(!temp.isNull("code")&&!temp.isNull("result"))
					if(temp.getString("code").equals("0"))
						payment=temp.getString("result");
			}catch(Exception e){
				e.printStackTrace();
			}
			return payment;
		}catch(Exception e){
			e.printStackTrace();
		    return null;
		}
			
	}
}
