/*
 * Talks to the OA assignment endpoints. doSendHomeWork uploads an assignment form with its file,
 * getHomeWork loads one assignment into a HomeWorkDomain, and getTypeHomeWork builds one picker
 * list from course types, course items and three fixed receiver choices. Every method catches all
 * exceptions and returns "" or null instead, so an empty or null result is the only failure
 * signal. Uploads carry the access token in the query string; reads send it as a form parameter.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:作业BLL
 */
public class HomeWorkBLL
{

	/**
	 * Returns the server msg only when resultCode is "200" and msg is present, otherwise "". id is
	 * sent only when non-empty; getHomeWork fills it from the server, so a domain loaded there is
	 * posted back with its id.
	 */
	public String doSendHomeWork(HomeWorkDomain homeworkdomain, String access_token)
	{
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			if (!TextUtils.isEmpty(homeworkdomain.getId()))
			{
				params.put("id", homeworkdomain.getId());
			}
			// The key "titile" is spelled the same way getHomeWork reads it, so renaming one side
			// alone breaks that pairing.
			params.put("titile", homeworkdomain.getTitle());
			params.put("assiType", homeworkdomain.getAssiType());
			params.put("course", homeworkdomain.getCourse());
			params.put("beginTime", homeworkdomain.getBeginDate());
			params.put("endTime", homeworkdomain.getEndDate());
			params.put("assiContent", homeworkdomain.getContent());
			// Recipient ids are sent under the key publishIdenName.
			params.put("publishIdenName", homeworkdomain.getRecipientIds());
			params.put("assiReceiverType", homeworkdomain.getrRecvType());
			params.put("smsFlag", homeworkdomain.getSmsFlag());
			params.put("className", homeworkdomain.getClassName());
			params.put("isSmsSelf", homeworkdomain.getIsSmsSelf());
			params.put("courseName", homeworkdomain.getCourseName());
			String posturl = "http://www.campus-oa.example/zhxy-oa-mobile/client/assignment/save?access_token="
					+ access_token;
			String response = SocketHttpRequester.postFile(posturl, params, homeworkdomain.getFile());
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
	 * Posts to the update endpoint with the id in the path and fills a new HomeWorkDomain. Every
	 * key read here must exist: getString throws on a missing key, so the method returns null
	 * rather than a partly filled object. An empty reply also gives null.
	 */
	public HomeWorkDomain getHomeWork(String id, String access_token)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		try
		{
			byte[] by = SocketHttpRequester.post(
					"http://www.campus-oa.example/zhxy-oa-mobile/client/assignment/update/" + id, params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response))
			{
				JSONObject object = new JSONObject(response);
				HomeWorkDomain homeworkdomain = new HomeWorkDomain();

				// getString renders a JSON null as the text "null", so that text marks an absent
				// value; such fields keep the domain's defaults.
				if (!object.getString("assiReceiverType").equals("null"))
				{
					homeworkdomain.setrRecvType(object.getString("assiReceiverType"));
				}

				if (!object.getString("titile").equals("null"))
				{
					homeworkdomain.setTitle(object.getString("titile"));
				}
				if (!object.getString("assiType").equals("null"))
				{
					homeworkdomain.setAssiType(object.getString("assiType"));
				}
				if (!object.getString("course").equals("null"))
				{
					homeworkdomain.setCourse(object.getString("course"));
				}

				// Times arrive as epoch milliseconds and are shown as yyyy-MM-dd in the device
				// time zone; e.g. "86400000" becomes 1970-01-02 under UTC. Blank or "null" values
				// are skipped, while non-numeric text makes parseLong throw and the whole call
				// returns null.
				if (!object.getString("beginTime").equals("null") && !object.getString("beginTime").equals(""))
				{
					long lngBeginTime = Long.parseLong(object.getString("beginTime"));
					Date BeginTime = new Date(lngBeginTime);
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					homeworkdomain.setBeginDate(df.format(BeginTime));
				}
				if (!object.getString("endTime").equals("null") && !object.getString("endTime").equals(""))
				{
					long lngEndTime = Long.parseLong(object.getString("endTime"));
					Date EndTime = new Date(lngEndTime);
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					homeworkdomain.setEndDate(df.format(EndTime));
				}
				if (!object.getString("assiContent").equals("null"))
				{
					homeworkdomain.setContent(object.getString("assiContent"));
				}

				// Unlike the other fields, id is copied without the "null" test.
				homeworkdomain.setId(object.getString("id"));

				if (!object.getString("assiName").equals("null"))
				{
					// The assiName field is stored as the domain's file name.
					homeworkdomain.setFileName(object.getString("assiName"));
				}

				if (!object.getString("smsFlag").equals("null"))
				{
					homeworkdomain.setSmsFlag(object.getString("smsFlag"));
				}
				if (!object.getString("className").equals("null"))
				{
					homeworkdomain.setClassName(object.getString("className"));
				}
				if (!object.getString("isSmsSelf").equals("null"))
				{
					homeworkdomain.setIsSmsSelf(object.getString("isSmsSelf"));
				}
				if (!object.getString("courseName").equals("null"))
				{
					homeworkdomain.setCourseName(object.getString("courseName"));
				}
				return homeworkdomain;
			}
		}
		catch (Exception e)
		{
			System.out.print(e.getMessage());
		}
		return null;
	}

	/**
	 * Makes two posts in sequence, then appends fixed entries. The list order is course types
	 * (type "1"), then course items (type "2"), then three receiver choices (type "0"). An empty
	 * reply skips only its own block. Any exception discards everything, including entries already
	 * collected, and returns null.
	 */
	public ArrayList<TypeDomain> getTypeHomeWork(String access_token)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		ArrayList<TypeDomain> typedomainlist = null;
		try
		{
			typedomainlist = new ArrayList<TypeDomain>();
			String strurl = "http://www.campus-oa.example/zhxy-oa-mobile/client/assignment/doGetCourseType";
			byte[] by = SocketHttpRequester.post(strurl, params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response))
			{
				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++)
				{
					JSONObject object = new JSONObject(jarray.getString(i));
					// A missing or null selectText or selectValue becomes "" instead of skipping
					// the element, so each array element yields exactly one entry.
					String name = "";
					if (!object.isNull("selectText"))
					{
						name = object.getString("selectText");
					}
					String id = "";
					if (!object.isNull("selectValue"))
					{
						id = object.getString("selectValue");
					}
					TypeDomain typedomian = new TypeDomain();
					typedomian.setId(id);
					typedomian.setTypeName(name);
					typedomian.setType("1");//课程
					typedomainlist.add(typedomian);
				}
			}
			// The second post reuses the same params map, so it sends the same access token.
			strurl = "http://www.campus-oa.example/zhxy-oa-mobile/client/assignment/doGetCourseItem";
			by = SocketHttpRequester.post(strurl, params, "utf-8");
			String response1 = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response1))
			{
				JSONArray jarray = new JSONArray(response1);
				for (int i = 0; i < jarray.length(); i++)
				{
					JSONObject object = new JSONObject(jarray.getString(i));
					String name = "";
					if (!object.isNull("selectText"))
					{
						name = object.getString("selectText");
					}
					String id = "";
					if (!object.isNull("selectValue"))
					{
						id = object.getString("selectValue");
					}
					TypeDomain typedomian = new TypeDomain();
					typedomian.setId(id);
					typedomian.setTypeName(name);
					typedomian.setType("2");
					typedomainlist.add(typedomian);
				}
			}
			// These three receiver options are appended on every successful call with ids "0", "1"
			// and "2". Their type "0" sets them apart from the server entries typed "1" and "2".
			TypeDomain typedomian = new TypeDomain();
			typedomian.setId("0");
			typedomian.setTypeName("学生个人");
			typedomian.setType("0");
			typedomainlist.add(typedomian);

			TypeDomain typedomian1 = new TypeDomain();
			typedomian1.setId("1");
			typedomian1.setTypeName("班级所有学生");
			typedomian1.setType("0");
			typedomainlist.add(typedomian1);

			TypeDomain typedomian2 = new TypeDomain();
			typedomian2.setId("2");
			typedomian2.setTypeName("自定义组");
			typedomian2.setType("0");
			typedomainlist.add(typedomian2);
		}
		catch (Exception e)
		{
			// Dropping the partial list means callers see either the full list or null.
			typedomainlist = null;
			System.out.print(e.getMessage());
		}
		return typedomainlist;
	}
}
