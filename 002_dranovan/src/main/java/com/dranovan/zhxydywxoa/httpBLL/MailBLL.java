/*
 * Wraps the OA mail endpoints. doSendMail and doDraftsMail post the same MailDomain fields plus an
 * attachment to the send or drafts URL. getMail loads a saved draft and getMailByHf loads a mail
 * by id and type, each into a new MailDomain. The send methods return the server msg on resultCode
 * "200" and "" otherwise; the load methods return null on an empty reply or any exception, and no
 * exception leaves this class.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:邮箱BLL
 */
public class MailBLL
{

	public String doSendMail(MailDomain maildomain, String access_token)
	{
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			// id is sent only when non-empty and not the text "null". getMail and getMailByHf copy
			// id unchecked, so a JSON null id reaches here as "null" and is dropped.
			if (!TextUtils.isEmpty(maildomain.getId()) && !maildomain.getId().equals("null"))
			{
				params.put("id", maildomain.getId());
			}
			params.put("recipientIds", maildomain.getRecipientIds());
			params.put("ccIds", maildomain.getCcIds());
			params.put("bccIds", maildomain.getBccIds());
			params.put("title", maildomain.getTitle());
			params.put("smsFlag", maildomain.getSmsFlag());
			params.put("content", maildomain.getContent());

			String posturl = "http://www.campus-oa.example/zhxy-oa-mobile/client/oaEmail/doSend?access_token="
					+ access_token;
			String response = SocketHttpRequester.postFile(posturl, params, maildomain.getFile());
			if (!TextUtils.isEmpty(response))
			{
				JSONObject object = new JSONObject(response);
				if (!object.isNull("resultCode") && object.getString("resultCode").equals("200"))
				{
					if (!object.isNull("msg"))
					{
						return object.getString("msg");
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Uses the same fields, id filter and reply handling as doSendMail; only the endpoint differs.
	 * Adding id last changes nothing, since params is a HashMap.
	 */
	public String doDraftsMail(MailDomain maildomain, String access_token)
	{
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("recipientIds", maildomain.getRecipientIds());
			params.put("ccIds", maildomain.getCcIds());
			params.put("bccIds", maildomain.getBccIds());
			params.put("title", maildomain.getTitle());
			params.put("smsFlag", maildomain.getSmsFlag());
			params.put("content", maildomain.getContent());
			if (!TextUtils.isEmpty(maildomain.getId()) && !maildomain.getId().equals("null"))
			{
				params.put("id", maildomain.getId());
			}

			String posturl = "http://www.campus-oa.example/zhxy-oa-mobile/client/oaEmail/doDrafts?access_token="
					+ access_token;
			String response = SocketHttpRequester.postFile(posturl, params, maildomain.getFile());
			if (!TextUtils.isEmpty(response))
			{
				JSONObject object = new JSONObject(response);
				if (!object.isNull("resultCode") && object.getString("resultCode").equals("200"))
				{
					if (!object.isNull("msg"))
					{
						return object.getString("msg");
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Sends the draft id in the URL path and the token as a form field. Every key read below must
	 * exist, because getString throws on a missing one and the method then returns null.
	 */
	public MailDomain getMail(String id, String access_token)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		try
		{
			byte[] by = SocketHttpRequester.post(
					"http://www.campus-oa.example/zhxy-oa-mobile/client/oaEmail/getDraft/" + id, params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response))
			{
				JSONObject object = new JSONObject(response);
				MailDomain maildomain = new MailDomain();

				// A JSON null comes back from getString as the text "null"; those fields keep
				// MailDomain's defaults.
				if (!object.getString("recipientIds").equals("null"))
				{
					maildomain.setRecipientIds(object.getString("recipientIds"));
				}
				if (!object.getString("recipientName").equals("null"))
				{
					maildomain.setRecipientName(object.getString("recipientName"));
				}
				if (!object.getString("bccIds").equals("null"))
				{
					maildomain.setBccIds(object.getString("bccIds"));
				}
				if (!object.getString("bccNames").equals("null"))
				{
					maildomain.setBccNames(object.getString("bccNames"));
				}
				if (!object.getString("ccIds").equals("null"))
				{
					maildomain.setCcIds(object.getString("ccIds"));
				}
				if (!object.getString("ccNames").equals("null"))
				{
					maildomain.setCcNames(object.getString("ccNames"));
				}

				if (!object.getString("title").equals("null"))
				{
					maildomain.setTitle(object.getString("title"));
				}

				if (!object.getString("content").equals("null"))
				{
					maildomain.setContent(object.getString("content"));
				}
				// smsFlag and id are copied without the "null" test, so a JSON null arrives as the
				// literal text "null".
				maildomain.setSmsFlag(object.getString("smsFlag"));
				maildomain.setId(object.getString("id"));

				// The attachment list is read as a string and parsed again as an array. Each
				// element overwrites fileName and filePath, so with attachments a.doc then b.pdf
				// only b.pdf's name and path remain.
				if (!object.getString("oaEmailAttsDomains").equals("null"))
				{
					JSONArray jarray = new JSONArray(object.getString("oaEmailAttsDomains"));
					for (int i = 0; i < jarray.length(); i++)
					{
						JSONObject objectatt = new JSONObject(jarray.getString(i));

						if (!objectatt.getString("name").equals("null"))
						{
							maildomain.setFileName(objectatt.getString("name"));
						}
						if (!objectatt.getString("path").equals("null"))
						{
							maildomain.setFilePath(objectatt.getString("path"));
						}
					}
				}

				return maildomain;
			}
		}
		catch (Exception e)
		{
			System.out.print(e.getMessage());
		}
		return null;
	}

	/**
	 * Parses the reply exactly like getMail, but fetches from the get endpoint with id and type in
	 * the path. The token is sent both in the query string and as a form field.
	 */
	public MailDomain getMailByHf(String id, String type, String access_token)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		MailDomain maildomain = null;
		JSONObject object = null;
		try
		{
			byte[] by = SocketHttpRequester.post("http://www.campus-oa.example/zhxy-oa-mobile/client/oaEmail/get/" + id + "/" + type+"?access_token="+access_token, params, "utf-8");
			String response = new String(by, "utf-8");
			// Stops before parsing so an empty reply gives null instead of a JSON exception.
			if (TextUtils.isEmpty(response)) 
			{
				return null;
			}
			object = new JSONObject(response);
			maildomain = new MailDomain();
			
			if (!object.getString("recipientIds").equals("null"))
			{
				maildomain.setRecipientIds(object.getString("recipientIds"));
			}
			if (!object.getString("recipientName").equals("null"))
			{
				maildomain.setRecipientName(object.getString("recipientName"));
			}
			if (!object.getString("bccIds").equals("null"))
			{
				maildomain.setBccIds(object.getString("bccIds"));
			}
			if (!object.getString("bccNames").equals("null"))
			{
				maildomain.setBccNames(object.getString("bccNames"));
			}
			if (!object.getString("ccIds").equals("null"))
			{
				maildomain.setCcIds(object.getString("ccIds"));
			}
			if (!object.getString("ccNames").equals("null"))
			{
				maildomain.setCcNames(object.getString("ccNames"));
			}

			if (!object.getString("title").equals("null"))
			{
				maildomain.setTitle(object.getString("title"));
			}

			if (!object.getString("content").equals("null"))
			{
				maildomain.setContent(object.getString("content"));
			}
			maildomain.setSmsFlag(object.getString("smsFlag"));
			maildomain.setId(object.getString("id"));

			// As in getMail, the last attachment's name and path win.
			if (!object.getString("oaEmailAttsDomains").equals("null"))
			{
				JSONArray jarray = new JSONArray(object.getString("oaEmailAttsDomains"));
				for (int i = 0; i < jarray.length(); i++)
				{
					JSONObject objectatt = new JSONObject(jarray.getString(i));

					if (!objectatt.getString("name").equals("null"))
					{
						maildomain.setFileName(objectatt.getString("name"));
					}
					if (!objectatt.getString("path").equals("null"))
					{
						maildomain.setFilePath(objectatt.getString("path"));
					}
				}
			}

			return maildomain;
		}
		catch (Exception e)
		{

		}
		return null;
	}
}
