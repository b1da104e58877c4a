/*
 * Validates Alipay payment requests and turns them into a JSON string or a parameter map. getText
 * reads the launching Activity's Intent. For a plain-text ACTION_SEND it first tries the shared
 * text as JSON, and if that text is empty or won't parse, it rebuilds a JSON string from the
 * Intent extras. getMap parses such a string into the map of call parameters. Both methods require
 * nine keys to be present and non-empty and a total_fee above zero, and they reject with an empty
 * string or null rather than by throwing.
 */
package com.dranovan.zhxydywx.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dranovan.zhxydywx.base.LOG;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayInfoJson{

	//获取Activity的提交数据，先取分享的JSON文本，文本为空或无法解析时再取Extras中的参数
	//校验不通过时返回空串
	public String getText(Activity sharActivity)
	{
		// Stays empty on every rejection. The JSON path returns the shared text itself, and only
		// the extras path builds a new string into this variable.
		String strJosn="";
		// 得到 Intent 对象
		Intent intent = sharActivity.getIntent();
		// 确定 Action 的值
		String strAction = intent.getAction();
		// 确定分享数据的 MIME 数据类型
		String strType = intent.getType();
		Bundle bundelBrower=intent.getExtras();
		// Any other action or MIME type skips both paths and ends with an empty string.
		if (Intent.ACTION_SEND.equals(strAction) && "text/plain".equals(strType)) {
			// 得到文本信息
		   String strJson = intent.getStringExtra(Intent.EXTRA_TEXT);
		   if (!TextUtils.isEmpty(strJson)) {
			
			   try {
				// A parse failure jumps to the catch below, which clears the result and lets
				// control fall through to the extras path.
				JSONObject jsonObj=new JSONObject(strJson);
				//必填参数缺失
				if(jsonObj.isNull("partner")||jsonObj.isNull("out_trade_no")||jsonObj.isNull("iden_id")||jsonObj.isNull("subject")||jsonObj.isNull("total_fee")||jsonObj.isNull("notify_url")||jsonObj.isNull("body")||jsonObj.isNull("service")||jsonObj.isNull("sign"))
				{
					// isNull is true both for an absent key and for a JSON null, so either case
					// rejects at once without trying the extras.
					return strJosn;
				}else
				{
					//存在有部分为空的情况
					if(TextUtils.isEmpty(jsonObj.getString("partner"))||TextUtils.isEmpty(jsonObj.getString("out_trade_no"))||
							TextUtils.isEmpty(jsonObj.getString("iden_id"))||
							TextUtils.isEmpty(jsonObj.getString("subject"))||
							TextUtils.isEmpty(jsonObj.getString("total_fee"))||
							TextUtils.isEmpty(jsonObj.getString("notify_url"))||
							TextUtils.isEmpty(jsonObj.getString("body"))||
							TextUtils.isEmpty(jsonObj.getString("service"))||
							TextUtils.isEmpty(jsonObj.getString("sign")))
					{
						return strJosn;
					}
					
					// getString also converts a JSON number, so total_fee may arrive as 12.5 or
					// "12.5". Text that won't parse leaves the fee at 0, which is rejected below.
					double dtotalfee=0;
					if(TextUtils.isEmpty(jsonObj.getString("total_fee")))
					{
						//总额为空，支付失败
					}else
					{
						try {
							dtotalfee=Double.parseDouble(jsonObj.getString("total_fee"));
						} catch (Exception e) {
							LOG.e("zhxy.PayActivity", " total_fee error:"+jsonObj.getString("total_fee"));
						}
					}
					// Rounds to at most two decimals before the check, so a fee of "0.004" formats
					// to "0", parses back to 0 and is rejected.
					DecimalFormat df=new  DecimalFormat("#.##");
					dtotalfee=Double.parseDouble(df.format(dtotalfee));
					if(dtotalfee<=0)
					{
						return strJosn;//总额小于等于0,支付失败
					}

					// Returns the original shared text unchanged, not a normalised copy, so
					// total_fee keeps whatever form the sender used.
					return strJson;
				}
			} catch (Exception e) {
				strJosn="";
				
			}
		   
			
		   }

		   // Reached when the shared text is empty or unparseable. The extras must carry the same
		   // nine keys; a value stored under a non-String type reads back as null from getString
		   // and fails the emptiness check below.
		   if(!bundelBrower.containsKey("partner")||!bundelBrower.containsKey("out_trade_no")
				   ||!bundelBrower.containsKey("iden_id")||!bundelBrower.containsKey("subject")||!bundelBrower.containsKey("total_fee")||
				   !bundelBrower.containsKey("notify_url")||!bundelBrower.containsKey("body")||
				   !bundelBrower.containsKey("service")||!bundelBrower.containsKey("sign"))
		   {
			   return "";//必填参数缺失，不处理
		   }else
		   {
			   //处理为空情况 
			   if(TextUtils.isEmpty(bundelBrower.getString("partner"))||TextUtils.isEmpty(bundelBrower.getString("out_trade_no"))||TextUtils.isEmpty(bundelBrower.getString("iden_id"))||
					   TextUtils.isEmpty(bundelBrower.getString("notify_url"))||TextUtils.isEmpty(bundelBrower.getString("body"))||
					   TextUtils.isEmpty(bundelBrower.getString("service"))||TextUtils.isEmpty(bundelBrower.getString("sign"))||TextUtils.isEmpty(bundelBrower.getString("subject")))
			   {
				   return strJosn;
			   }else
			   {
				   double dtotalfee=0;
				   if(TextUtils.isEmpty(bundelBrower.getString("total_fee")))
				   {
					   //总额为空，支付失败
				   }else
				   {
					   try {
						   dtotalfee=Double.parseDouble(bundelBrower.getString("total_fee"));
					   } catch (Exception e) {
						   LOG.e("zhxy.PayActivity", " total_fee error:"+bundelBrower.getString("total_fee"));
					   }
				   }
				   // No rounding happens here before the check; the fee is only cut to two
				   // decimals when written out below.
				   if(dtotalfee<=0)
				   {
					   return strJosn;//总额小于等于0,支付失败
				   }
				   
				   //封装成json
				   strJosn="{\"partner\": \""+bundelBrower.getString("partner")+"\"";
				   strJosn+=",\"service\": \""+bundelBrower.getString("service")+"\"";
				   strJosn+=",\"sign\": \""+bundelBrower.getString("sign")+"\"";

				   strJosn+=",\"notify_url\": \""+bundelBrower.getString("notify_url")+"\"";
				   strJosn+=",\"out_trade_no\": \""+bundelBrower.getString("out_trade_no")+"\"";
				   strJosn+=",\"iden_id\": \""+bundelBrower.getString("iden_id")+"\"";
				   strJosn+=",\"subject\": \""+bundelBrower.getString("subject")+"\"";
				   //总费用保留2位小数
				   strJosn+=",\"total_fee\": \""+String.format("%.2f", dtotalfee) +"\"";
				   strJosn+=",\"body\": \""+bundelBrower.getString("body")+"\"";
				   
				   
				   // Optional keys are copied whenever present, even when their value is empty.
				   if (bundelBrower.containsKey("extra_common_param")) {
					   strJosn+=",\"extra_common_param\": \""+bundelBrower.getString("extra_common_param") +"\"";
				   }
				   if (bundelBrower.containsKey("order_trade_no")) {
					   strJosn+=",\"order_trade_no\": \""+bundelBrower.getString("order_trade_no")+"\"";
				   }
				   if (bundelBrower.containsKey("it_b_pay")) {
					   strJosn+=",\"it_b_pay\": \""+bundelBrower.getString("it_b_pay") +"\"";
				   }
				   
				   strJosn+="}";
			   }
			   
		   }
		}
		   return strJosn;
	}


	//把PAYJSON转换为支付宝调用参数sParaTemp，校验不通过返回null
	public Map<String, String> getMap(String strPayJson)
	{
			// Stays null unless every check passes. Any exception, including a parse error, resets
			// it to null.
			Map<String, String> sParaTemp =null;
			try {
				JSONObject jsonObj=new JSONObject(strPayJson);
				sParaTemp =null;
				//必填参数缺失
				if(jsonObj.isNull("partner")||jsonObj.isNull("out_trade_no")||jsonObj.isNull("iden_id")||jsonObj.isNull("subject")
						||jsonObj.isNull("total_fee")
						||jsonObj.isNull("notify_url")||jsonObj.isNull("body")||jsonObj.isNull("service")||jsonObj.isNull("sign"))
				{
					sParaTemp =null;
				}else
				{
					//存在有部分为空的情况
					if(TextUtils.isEmpty(jsonObj.getString("partner"))||TextUtils.isEmpty(jsonObj.getString("out_trade_no"))||
							TextUtils.isEmpty(jsonObj.getString("iden_id"))||
							TextUtils.isEmpty(jsonObj.getString("notify_url"))||TextUtils.isEmpty(jsonObj.getString("body"))||
							TextUtils.isEmpty(jsonObj.getString("service"))||TextUtils.isEmpty(jsonObj.getString("sign"))||
							TextUtils.isEmpty(jsonObj.getString("subject")))
					{
						sParaTemp =null;
					}else
					{
						double dtotalfee=0;
						if(TextUtils.isEmpty(jsonObj.getString("total_fee")))
						{
							//总额为空，支付失败
						}else
						{
							try {
								dtotalfee=Double.parseDouble(jsonObj.getString("total_fee"));
							} catch (Exception e) {
								LOG.e("zhxy.PayActivity", " total_fee error:"+jsonObj.getString("total_fee"));
							}
						}
						// A fee that is missing, unparseable or not above zero leaves the map
						// null.
						if(dtotalfee<=0)
						{
							//总额小于等于0,支付失败
							sParaTemp =null;
						}else
						{
							sParaTemp = new HashMap<String, String>();
							sParaTemp.put("service",jsonObj.getString("service"));
							sParaTemp.put("sign", jsonObj.getString("sign"));
							sParaTemp.put("partner",jsonObj.getString("partner"));
							sParaTemp.put("notify_url",jsonObj.getString("notify_url"));
							sParaTemp.put("out_trade_no",jsonObj.getString("out_trade_no"));//订单号
							sParaTemp.put("iden_id",jsonObj.getString("iden_id"));
							sParaTemp.put("subject",jsonObj.getString("subject"));
							
							// The fee is re-formatted from the parsed double rather than copied,
							// so "10" is sent as "10.00".
							sParaTemp.put("total_fee",String.format("%.2f", dtotalfee));//总额
							sParaTemp.put("body",jsonObj.getString("body"));
							
							// Optional keys are added only when present, not JSON null and
							// non-empty, so an empty value never reaches the map.
							if(!jsonObj.isNull("extra_common_param")&&!TextUtils.isEmpty(jsonObj.getString("extra_common_param")))
								sParaTemp.put("extra_common_param",jsonObj.getString("extra_common_param"));
							
							if(!jsonObj.isNull("order_trade_no")&&!TextUtils.isEmpty(jsonObj.getString("order_trade_no")))
								sParaTemp.put("order_trade_no",jsonObj.getString("order_trade_no"));
							if(!jsonObj.isNull("it_b_pay")&&!TextUtils.isEmpty(jsonObj.getString("it_b_pay")))
								sParaTemp.put("it_b_pay",jsonObj.getString("it_b_pay"));
							
						}
					}
				}
			} catch (Exception e) {
				sParaTemp =null;
			}
			
			return sParaTemp;
	}
}
