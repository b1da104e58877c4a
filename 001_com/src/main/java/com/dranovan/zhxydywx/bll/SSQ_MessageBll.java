/*
 * Fetches campus messages from the HTTP layer and caches them in the phone database, sends new or
 * forwarded messages, and reads, updates or deletes the local copies. Every HTTP method first
 * reads "identityId" and "access_token" from the application context, so that context must be a
 * DcAndroidContext with both params set. A new SSQ_MessageHttpDal or SSQ_MessagedbDal is built on
 * each call, and the stored Context is the only shared state. The send methods read the JSON
 * reply's "resultCode" and "msg", stamp the server id onto the domain object, then save it
 * locally, so the local row only appears after the server accepts it.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbdal.SSQ_MessagedbDal;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.httpdal.SSQ_MessageHttpDal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园说说业务逻辑类
 */
public class SSQ_MessageBll
{

	/**
	 * Used both to reach the application-level params and to construct every database DAL
	 * instance.
	 */
	private Context myactivity = null;

	public SSQ_MessageBll(Context _myactivity)
	{
		myactivity = _myactivity;
	}

	/**
	 * 根据用户ID,从httpsql获取校园说说信息数据（基于Android 第一次调用）
	 * 
	 * @param classcode
	 *            班级Code
	 * @param maxmsgid
	 *            最大Id值
	 * @param pagenum
	 *            页数
	 * 
	 * @return 校园说说信息表数据
	 */
	public ArrayList<SSQ_MessageDomain> GetInfoByHttp(String classcode,
			int maxmsgid, int pagenum)
	{
		ArrayList<SSQ_MessageDomain> result = null;
		try
		{
			// 取得全局变量取得帐号
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			// If getParam returns null, toString throws NullPointerException, which the catch
			// below turns into a null result.
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();

			SSQ_MessageHttpDal mgrHttpDal = new SSQ_MessageHttpDal();
			// -1 means "not given" for each of the three filters: a given filter is sent as its
			// string and an omitted one as "", and the eight branches cover every mix. Example:
			// classcode "-1", maxmsgid 120, pagenum -1 sends ("", "120", "").
			if (classcode.equals("-1"))
			{
				if (maxmsgid == -1)
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token, "",
										"", "");
					}
					else
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token, "",
										"", String.valueOf(pagenum));
					}
				}
				else
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token, "",
										String.valueOf(maxmsgid), "");
					}
					else
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token, "",
										String.valueOf(maxmsgid),
										String.valueOf(pagenum));
					}
				}
			}
			else
			{
				if (maxmsgid == -1)
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token,
										String.valueOf(classcode), "", "");
					}
					else
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token,
										String.valueOf(classcode), "",
										String.valueOf(pagenum));
					}
				}
				else
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token,
										String.valueOf(classcode),
										String.valueOf(maxmsgid), "");
					}
					else
					{
						result = mgrHttpDal
								.getssq_messageInfo(userid, access_token,
										String.valueOf(classcode),
										String.valueOf(maxmsgid),
										String.valueOf(pagenum));
					}
				}
			}
			// The fetched list is passed to the database with no null or size check; if saving
			// throws, the catch below discards the fetched list and returns null.
			SSQ_MessagedbDal ssq_messagedbdal = new SSQ_MessagedbDal(
					myactivity);
			ssq_messagedbdal.addMessageData(result);
		}
		catch (Exception ex)
		{
			// HTTP, parse, parameter and database failures all end as a null return, so callers
			// must treat null as failure rather than as an empty page.
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * 根据说说ID,从手机数据表获取一条校园说说信息数据
	 * 
	 * @param msgid
	 *            说说ID
	 * 
	 * @return 校园说说信息表数据
	 */
	public SSQ_MessageDomain GetOneInfoByDB(int msgid)
	{
		SSQ_MessageDomain result = null;
		try
		{
			SSQ_MessagedbDal ssq_messagedbdal = new SSQ_MessagedbDal(
					myactivity);
			// Reads only the local table; any exception gives null, as with a missing row.
			result = ssq_messagedbdal.GetMessageDataById(msgid);
		}
		catch (Exception ex)
		{
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * 从手机数据表获取多条校园说说信息数据
	 * 
	 * @param pagenum
	 *            页数
	 * @param maxid
	 *            最大Id值
	 * @param classcode
	 *            班级Code
	 * 
	 * @return 校园说说信息表数据
	 */
	public ArrayList<SSQ_MessageDomain> GetInfoByDB(int pagenum, int maxid,
			String classcode)
	{
		ArrayList<SSQ_MessageDomain> result = null;
		try
		{
			SSQ_MessagedbDal ssq_messagedbdal = new SSQ_MessagedbDal(
					myactivity);
			// The argument order here (page, max id, class) differs from GetInfoByHttp (class, max
			// id, page).
			result = ssq_messagedbdal.GetAllMessageData(pagenum, maxid,
					classcode);
		}
		catch (Exception ex)
		{
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}

	// 根据人员ID获取说说信息
	public ArrayList<SSQ_MessageDomain> GetPeopleInfoByDB(int user, int pagenum)
	{
		ArrayList<SSQ_MessageDomain> result = null;
		try
		{
			SSQ_MessagedbDal ssq_messagedbdal = new SSQ_MessagedbDal(
					myactivity);
			// Local read by author id and page; errors are printed and give null.
			result = ssq_messagedbdal.GetPeoPleMessageData(user, pagenum);
		}
		catch (Exception ex)
		{
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * 根据人员ID获取说说信息(HTTP)
	 * 
	 * @param user
	 *            人员ID
	 * @param classcode
	 *            班级Code
	 * @param maxmsgid
	 *            最大Id值
	 * @param pagenum
	 *            页数
	 * 
	 * @return 校园说说信息表数据
	 */
	public ArrayList<SSQ_MessageDomain> GetPeopleByHttp(int user, int classcode,
			int maxmsgid, int pagenum)
	{
		ArrayList<SSQ_MessageDomain> result = null;
		try
		{
			// 取得全局变量取得帐号
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();

			SSQ_MessageHttpDal mgrHttpDal = new SSQ_MessageHttpDal();
			// classcode is an int here but uses the same -1 sentinel scheme, and the author id is
			// always sent as its decimal string. Example: user 7, classcode -1, maxmsgid -1,
			// pagenum 2 sends ("7", "", "", "2").
			if (classcode == -1)
			{
				if (maxmsgid == -1)
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "", "", "", "");
					}
					else
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "", "", "",
								String.valueOf(pagenum));
					}
				}
				else
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "", "",
								String.valueOf(maxmsgid), "");
					}
					else
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "", "",
								String.valueOf(maxmsgid), String.valueOf(pagenum));
					}
				}
			}
			else
			{
				if (maxmsgid == -1)
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "",
								String.valueOf(classcode), "", "");
					}
					else
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "",
								String.valueOf(classcode), "",
								String.valueOf(pagenum));
					}
				}
				else
				{
					if (pagenum == -1)
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "",
								String.valueOf(classcode),
								String.valueOf(maxmsgid), "");
					}
					else
					{
						result = mgrHttpDal.getpeoplessq_messageInfo(
								userid, access_token, user + "",
								String.valueOf(classcode),
								String.valueOf(maxmsgid),
								String.valueOf(pagenum));
					}
				}
			}
			// Unlike GetInfoByHttp, only a non-empty result is written to the local table.
			if (result != null && result.size() > 0)
			{
				SSQ_MessagedbDal ssq_messagedbdal = new SSQ_MessagedbDal(
						myactivity);
				ssq_messagedbdal.addMessageData(result);
			}
		}
		catch (Exception ex)
		{
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * 根据用户ID,向http发送一条校园说说信息数据
	 * 
	 * @param ssq_messagedomain
	 *            校园说说信息数据
	 * 
	 * @return 0:没数据 1:更新成功 2:新增成功 3:无效数据
	 */
	public int SaveInfoByHttp(SSQ_MessageDomain ssq_messagedomain)
	{
		// Code mapping as the code does it: reply "" or resultCode "" gives 0, "501" gives 3,
		// "200" gives 1 and "201" gives 2 once the id is saved. Any other code or a msg of -1
		// leaves 0.
		int resultInt = 0;
		try
		{
			// 取得全局变量取得帐号
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();

			// Http传输数据
			SSQ_MessageHttpDal mgrHttpDal = new SSQ_MessageHttpDal();
			String dataJsonStrResult = mgrHttpDal.savessq_messageInfo(userid,
					access_token, ssq_messagedomain);
			// A null reply would throw here; the exception is swallowed and the method returns 0.
			if (dataJsonStrResult.equals(""))
			{
				resultInt = 0;
			}
			else
			{
				JSONObject object = new JSONObject(dataJsonStrResult);
				String resultCode = object.getString("resultCode");
				if (resultCode.equals(""))
				{
					resultInt = 0;
				}
				else if (resultCode.equals("501"))
				{
					// Returns at once, so nothing is cached locally for a 501 reply.
					return 3;
				}
				else if (resultCode.equals("200") || resultCode.equals("201"))
				{
					// "msg" carries the server-assigned message id; a non-numeric value throws and
					// the method returns 0.
					int msgid = Integer.parseInt(object.getString("msg"));
					if (msgid != -1)
					{
						SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(
								myactivity);
						ArrayList<SSQ_MessageDomain> dataArray = new ArrayList<SSQ_MessageDomain>();
						ssq_messagedomain.setId(msgid);
						// 使用服务器返回的图片路径
						if (ssq_messagedomain.getSendType().equals("1"))
						{
							ssq_messagedomain.setDataUrl(getimgstr(object));
						}
						else if (ssq_messagedomain.getSendType().equals("2"))
						{
							// 获取返回过来的服务器路径进行更改本地图片路径
							org.json.JSONArray array = new org.json.JSONArray(
									object.getString("fileList"));
							// For send type "2", the first fileList entry becomes the new dataUrl.
							// An image record is stored under that server path, with the bytes of
							// the old dataUrl string as its data.
							String beforepath = ssq_messagedomain.getDataUrl();
							String afterpath = array.getString(0);
							ImagesBll imgbll = new ImagesBll(myactivity);
							ImagesDomain imgdomain = new ImagesDomain();
							imgdomain.setImgPath(afterpath);
							imgdomain.setImgdata(beforepath.getBytes());
							imgbll.addData(imgdomain);
							ssq_messagedomain.setDataUrl(afterpath);
						}
						// The id and path changes above are made on the caller's object, so the
						// caller sees them too.
						dataArray.add(ssq_messagedomain);
						dbdal.addMessageData(dataArray);
						// Both 200 and 201 cache the message; only the returned code tells them
						// apart.
						if (resultCode.equals("200"))
						{
							resultInt = 1;
						}
						else
						{
							resultInt = 2;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{

		}
		// resultInt is set only at the end of the success path, so any exception, even one thrown
		// after the server accepted the post, returns 0.
		return resultInt;
	}

	/**
	 * 根据用户ID,向http发送一条转发校园说说信息数据
	 * 
	 * @param ssq_messagedomain
	 *            校园说说信息数据
	 * 
	 * @return 0:失败 1:返回200 2:返回201 3:返回501
	 */
	public int FenXiangInfoByHttp(SSQ_MessageDomain ssq_messagedomain)
	{
		// Same reply handling as SaveInfoByHttp but with no image path handling: the forwarded
		// message is cached as given, with only its id changed.
		int resultInt = 0;
		try
		{
			// 取得全局变量取得帐号
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();

			// Http传输数据
			SSQ_MessageHttpDal mgrHttpDal = new SSQ_MessageHttpDal();
			String dataJsonStrResult = mgrHttpDal.fenxiangssq_messageInfo(
					userid, access_token, ssq_messagedomain);
			if (dataJsonStrResult.equals(""))
			{
				resultInt = 0;
			}
			else
			{
				JSONObject jsonobjResult = new JSONObject(dataJsonStrResult);
				String resultCode = jsonobjResult.getString("resultCode");
				if (resultCode.equals(""))
				{
					resultInt = 0;
				}
				else if (resultCode.equals("501"))
				{
					// A 501 reply returns before anything is cached.
					return 3;
				}
				else if (resultCode.equals("200") || resultCode.equals("201"))
				{
					int msgid = Integer.parseInt(jsonobjResult
							.getString("msg"));
					if (msgid != -1)
					{
						SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(
								myactivity);
						ArrayList<SSQ_MessageDomain> dataArray = new ArrayList<SSQ_MessageDomain>();
						ssq_messagedomain.setId(msgid);
						dataArray.add(ssq_messagedomain);
						dbdal.addMessageData(dataArray);
						if (resultCode.equals("200"))
						{
							resultInt = 1;
						}
						else
						{
							resultInt = 2;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return resultInt;
	}

	/**
	 * 根据用户ID,向http发送一条转发校园说说信息数据
	 * 
	 * @param ssq_messagedomain
	 *            校园说说信息数据
	 * 
	 * @return 0:失败 1:返回200 2:返回201 3:返回501
	 */
	public int sendFenXiangInfoByHttp(SSQ_MessageDomain ssq_messagedomain)
	{
		// Same reply handling as FenXiangInfoByHttp, sent through sendfenxiangssq_messageInfo,
		// with a local image path fix-up before caching.
		int resultInt = 0;
		try
		{
			// 取得全局变量取得帐号
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();

			// Http传输数据
			SSQ_MessageHttpDal mgrHttpDal = new SSQ_MessageHttpDal();
			String dataJsonStrResult = mgrHttpDal.sendfenxiangssq_messageInfo(
					userid, access_token, ssq_messagedomain);
			if (dataJsonStrResult.equals(""))
			{
				resultInt = 0;
			}
			else
			{
				JSONObject jsonobjResult = new JSONObject(dataJsonStrResult);
				String resultCode = jsonobjResult.getString("resultCode");
				if (resultCode.equals(""))
				{
					resultInt = 0;
				}
				else if (resultCode.equals("501"))
				{
					return 3;
				}
				else if (resultCode.equals("200") || resultCode.equals("201"))
				{
					int msgid = Integer.parseInt(jsonobjResult
							.getString("msg"));
					if (msgid != -1)
					{
						SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(
								myactivity);
						ArrayList<SSQ_MessageDomain> dataArray = new ArrayList<SSQ_MessageDomain>();
						ssq_messagedomain.setId(msgid);
						if (ssq_messagedomain.getWebimg() != null
								&& !ssq_messagedomain.getWebimg().equals(""))
						{
							ssq_messagedomain.setWebimg("file://"
									+ ssq_messagedomain.getWebimg());
						}
						dataArray.add(ssq_messagedomain);
						dbdal.addMessageData(dataArray);
						if (resultCode.equals("200"))
						{
							resultInt = 1;
						}
						else
						{
							resultInt = 2;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return resultInt;
	}

	// *****************************手机DB数据操作************************//

	/**
	 * 读取校园说说信息数据
	 * 
	 * @param msgid
	 *            说说Id值
	 * 
	 * @return 校园说说信息表数据
	 */
	public SSQ_MessageDomain getMessageByID(String msgid)
	{
		// There is no try here: a non-numeric msgid throws NumberFormatException to the caller,
		// unlike GetOneInfoByDB.
		SSQ_MessagedbDal msgdal = new SSQ_MessagedbDal(myactivity);
		SSQ_MessageDomain msgInfo = msgdal.GetMessageDataById(Integer
				.parseInt(msgid));
		return msgInfo;
	}
	
	/**
	 * 根据说说ID,更新留言数量
	 * 
	 * @param msgid
	 *            说说Id
	 * @param lynum
	 *            留言数量
	 */
	public void updatelynum(int msgid, Integer lynum)
	{
		// Writes the given count as is; callers such as SSQ_Message_PlBll read the current count
		// and pass the new value.
		SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(myactivity);
		dbdal.updatelynum(msgid, lynum);
	}

	/**
	 * 根据说说ID,更新赞数量
	 * 
	 * @param msgid
	 *            说说Id
	 */
	public void updatezannum(int msgid, Integer zannum)
	{
		SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(myactivity);
		dbdal.updatezannum(msgid, zannum);
	}

	/**
	 * 根据说说ID,更新是否赞
	 * 
	 * @param msgid
	 *            说说Id
	 */
	public void updateiszan(int msgid, Integer iszan)
	{
		SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(myactivity);
		dbdal.updateiszan(msgid, iszan);
	}

	/**
	 * 删除一条校园说说信息表数据
	 * 
	 * @param msgid
	 *            校园说说信息数据的Id值
	 * 
	 * @return 成功:true 失败:false
	 */
	public boolean deletessqmsg(int msgid)
	{
		// There is no try here, so a missing param or an HTTP exception reaches the caller.
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		String userid = dcAndroidContext.getParam("identityId").toString();
		String access_token = dcAndroidContext.getParam("access_token")
				.toString();

		// The local row is deleted only after the server reports success; on false the local copy
		// stays.
		SSQ_MessageHttpDal dbHttpDal = new SSQ_MessageHttpDal();
		SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(myactivity);
		// 执行删除
		if (dbHttpDal.deletessq_messageInfo(userid, access_token, msgid))
		{
			// 删除本地数据
			dbdal.deletessq(msgid);
			return true;
		}
		else
		{
			// 删除失败
			return false;
		}
	}

	/**
	 * 根据最大值 检测是否有重复的数据，有就删除
	 * 
	 * @param msglist
	 *            校园说说信息数据
	 * @param maxid
	 *            最大Id值
	 * @param classcode
	 *            班级Code
	 */
	public void checkdate(List<SSQ_MessageDomain> msglist, int maxid, String classcode)
	{
		// Passes "-1" as the user argument, the form this overload uses for "no single user".
		SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(myactivity);
		// 执行检测
		dbdal.checkdate(msglist, maxid, classcode, "-1");
	}

	/**
	 * 根据最大值 检测是否有重复的数据，有就删除
	 * 
	 * @param msglist
	 *            校园说说信息数据
	 * @param maxid
	 *            最大Id值
	 * @param classcode
	 *            班级Code
	 * @param userid
	 *            删除个人
	 */
	public void checkdate(List<SSQ_MessageDomain> msglist, int maxid, String classcode,
			String userid)
	{
		SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(myactivity);
		// 执行检测
		dbdal.checkdate(msglist, maxid, classcode, userid);
	}
   
	/**
	 * 根据说说Id值,获取说说对应的留言数
	 * 
	 * @param msgid
	 *            说说Id值
	 * 
	 * @return 校园说说留言信息数
	 */
	public int GetLyNumDataById(long msgid)
	{
		SSQ_MessagedbDal dbdal = new SSQ_MessagedbDal(myactivity);
		// Local count lookup that comment add and delete use for their read-then-write updates.
		return dbdal.GetLyNumDataById(msgid);
	}
	
	/**
	 * Joins every fileList entry with "<>", e.g. ["a.jpg","b.jpg"] gives "a.jpg<>b.jpg". An empty
	 * array gives "", and a missing or malformed fileList gives null.
	 */
	private String getimgstr(JSONObject object)
	{
		org.json.JSONArray array;
		StringBuffer strimg = new StringBuffer();
		try
		{
			array = new org.json.JSONArray(object.getString("fileList"));
			if (array != null)
			{
				for (int i = 0; i < array.length(); i++)
				{
					// Puts the separator before every entry except the first, so there is no
					// leading or trailing "<>".
					if (strimg.length() != 0)
					{
						strimg.append("<>");
					}
					strimg.append(array.get(i).toString());
				}
				return strimg.toString();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return "";
	}
}
