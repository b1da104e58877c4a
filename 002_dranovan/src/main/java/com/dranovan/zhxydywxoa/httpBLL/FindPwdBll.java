/*
 * Drives a two-step password recovery against the portal server. doGetID posts a real name and
 * account and returns the server's msg on resultCode "200". That msg is what the caller then
 * passes as the id to doSavePwd along with the new password. Both methods catch every exception
 * and fall back to a fixed value ("" or "0"), so callers must test the return value rather than
 * catch errors.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import android.content.Context;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * @Description:寻回密码BLL
 */
public class FindPwdBll
{
	private Context myactivity;

	public FindPwdBll(Context _myactivity)
	{
		myactivity = _myactivity;
	}

	/**
	 * Returns msg only when resultCode and msg are both present and resultCode equals "200"; any
	 * other reply, parse error or network failure yields "".
	 */
	public String doGetID(String realname, String account)
			throws ClientProtocolException, IOException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("realname", realname);
		params.put("account", account);

		try
		{
			byte[] by = SocketHttpRequester
					.post("http://www.campus-oa.example/zhxy/system/userinfo/retrievePassword/checkAccountForPortal",params, "utf-8");
			String result = new String(by, "utf-8");
			if (result == "no")
			{
				return "";
			}
			JSONObject object = new JSONObject(result);
			if (!object.isNull("resultCode") && !object.isNull("msg") && object.getString("resultCode").equals("200"))
			{
				return object.getString("msg");
			}
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Returns the server's resultCode text unchanged, or "0" when it is absent or the call fails.
	 */
	public String doSavePwd(String id, String password)
			throws ClientProtocolException, IOException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("password", password);
		try
		{
			byte[] by = SocketHttpRequester.post(
					"http://www.campus-oa.example/zhxy/system/userinfo/retrievePassword/setNewPasswordForPortal",
					params, "utf-8");
			String result = new String(by, "utf-8");
			if (result == "no")
			{
				return "0";
			}
			JSONObject object = new JSONObject(result);
			if (!object.isNull("resultCode"))
			{
				return object.getString("resultCode");
			}
		}
		catch (Exception e)
		{
		}
		return "0";
	}

}
