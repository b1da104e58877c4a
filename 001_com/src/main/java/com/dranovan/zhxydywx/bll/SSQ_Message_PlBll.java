/*
 * Fetches comments on campus messages over HTTP and caches them locally, posts a comment, reads
 * local comment pages and deletes comments. Credentials come from the DcAndroidContext params
 * "identityId" and "access_token". Posting and deleting also change the parent message's local
 * comment count through SSQ_MessageBll, by reading the current count and writing back one more or
 * one less. Remote work comes before the local change, so local rows are written or removed only
 * after the server accepts.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbdal.SSQ_Message_PldbDal;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;
import com.dranovan.zhxydywx.httpdal.SSQ_Message_PlHttpDal;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 校园说说评论业务逻辑类
 */
public class SSQ_Message_PlBll
{

	/**
	 * Used to reach the application params and to construct the comment and message DAL instances.
	 */
	private Context myactivity = null;

	public SSQ_Message_PlBll(Context _myactivity)
	{
		myactivity = _myactivity;
	}

	/**
	 * 根据用户ID,从httpsql获取校园说说评论信息数据
	 * 
	 * @return 校园说说评论信息表数据
	 */
	public ArrayList<SSQ_Message_PlDomain> GetInfoByHttp(String ssqmsgid)
	{
		ArrayList<SSQ_Message_PlDomain> result;
		try
		{
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();

			SSQ_Message_PlHttpDal mgrHttpDal = new SSQ_Message_PlHttpDal();
			result = mgrHttpDal
					.getssq_message_plInfo(userid, access_token, ssqmsgid);
			// The list is cached without a null check; if saving throws, the fetched list is
			// discarded and null is returned.
			SSQ_Message_PldbDal dbdal = new SSQ_Message_PldbDal(myactivity);
			dbdal.addplData(result);
		}
		catch (Exception ex)
		{
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * 根据用户ID,从httpsql获取校园说说评论信息数据
	 * 
	 * @param ssqmsgid
	 *            校园说说id
	 * @param pageindex
	 *            索引
	 * @param pagesize
	 *            数量
	 * @param plid
	 *            评论id
	 * 
	 * @return 校园说说评论信息表数据
	 */
	public ArrayList<SSQ_Message_PlDomain> GetInfoByHttp(String ssqmsgid,
			int pageindex, int pagesize, String plid)
	{
		ArrayList<SSQ_Message_PlDomain> result;
		try
		{
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();

			SSQ_Message_PlHttpDal mgrHttpDal = new SSQ_Message_PlHttpDal();
			result = mgrHttpDal
					.getssq_message_plInfo(userid, pageindex, pagesize,
							access_token, ssqmsgid);
			SSQ_Message_PldbDal dbdal = new SSQ_Message_PldbDal(myactivity);
			// Pages are cached through addplPageData, with plid passed along to the DAL.
			dbdal.addplPageData(result, plid);
		}
		catch (Exception ex)
		{
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * 根据用户ID,向http发送校园说说评论信息数据
	 * 
	 * @param plDomain
	 *            校园说说评论信息数据
	 * 
	 * @return 0:没数据 1:新增成功 2:修改成功 3:更新无效数据
	 */
	public int SaveInfoByHttp(SSQ_Message_PlDomain plDomain)
	{
		// As the code does it: 200 gives 1, 201 gives 2 and 501 gives 3. An empty reply, an empty
		// code, a non-positive msg, any other code or any exception gives 0.
		int resultInt = 0;

		try
		{

			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String access_token = dcAndroidContext.getParam("access_token")
					.toString();
			SSQ_Message_PlHttpDal dbHttpDal = new SSQ_Message_PlHttpDal();
			SSQ_Message_PldbDal dbdal = new SSQ_Message_PldbDal(myactivity);
			String dataJsonStrResult = dbHttpDal.savessq_message_plInfo(userid,
					access_token, plDomain);
			if (!dataJsonStrResult.equals(""))
			{
				JSONObject object = new JSONObject(dataJsonStrResult);
				String resultCode = object.getString("resultCode");
				if (!resultCode.equals(""))
				{
					// The comment is synced only when "msg" parses to a positive id; a non-numeric
					// msg throws and is swallowed.
					if ((resultCode.equals("200") || resultCode.equals("201"))
							&& Integer.parseInt(object.getString("msg")) > 0)
					{
						// 数据同步到DB
						plDomain.setId(Integer.parseInt(object.getString("msg")));
						// The local add time comes from the device clock, not from the server
						// reply.
						plDomain.setAddTime(DcDateUtils.getCurrentTimeAsString1());
						dbdal.addplData(plDomain);
						SSQ_MessageBll bll = new SSQ_MessageBll(myactivity);
						// Read-modify-write of the parent's local count, e.g. 4 becomes 5. The id
						// is turned into an int through its decimal string, and an out-of-range id
						// throws, giving 0 after the server and local saves.
						int lynum = bll.GetLyNumDataById(plDomain.getSsqMsgId());
						bll.updatelynum(
								Integer.parseInt(String.valueOf(plDomain
										.getSsqMsgId())), lynum + 1);
						if (resultCode.equals("200"))
						{
							resultInt = 1;
						}
						else if (resultCode.equals("201"))
						{
							resultInt = 2;
						}
					}
					else if (resultCode.equals("501"))
					{
						resultInt = 3;
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return resultInt;
	}

	// **********************手机DB数据同步操作********************//

	/**
	 * 根据校园说说Id值,读取校园说说评论信息表数据
	 * 
	 * @param msgid
	 *            校园说说信息数据的Id值
	 * 
	 * @return 校园说说评论信息表数据
	 */
	public ArrayList<SSQ_Message_PlDomain> gtPlDataByssqID(String msgid)
	{
		// Local read of every cached comment for one message id.
		SSQ_Message_PldbDal dbdal = new SSQ_Message_PldbDal(myactivity);
		ArrayList<SSQ_Message_PlDomain> msglist = dbdal.gtPlDataByssqID(msgid);
		return msglist;
	}

	/**
	 * 根据评论ID,读取一条校园说说评论信息表数据
	 * 
	 * @param plid
	 *            评论ID
	 * 
	 * @return 校园说说评论信息表数据
	 */
	public SSQ_Message_PlDomain gtPlDataByID(String plid)
	{
		SSQ_Message_PldbDal dbdal = new SSQ_Message_PldbDal(myactivity);
		SSQ_Message_PlDomain msgInfo = dbdal.gtPlDataByID(plid);
		return msgInfo;
	}

	/**
	 * 根据最小评论id,读取指定行数的历史评论数据
	 * 
	 * @param msgid
	 *            校园说说信息数据的Id值
	 * @param rowNum
	 *            要读取的评论数
	 * @param startId
	 *            最小的评论id
	 * @return 校园说说评论信息表数据
	 */
	public ArrayList<SSQ_Message_PlDomain> getPageData(String msgid,
			int rowNum, int startId)
	{
		// Local page of up to rowNum comments before startId, for loading older history.
		SSQ_Message_PldbDal dbdal = new SSQ_Message_PldbDal(myactivity);
		ArrayList<SSQ_Message_PlDomain> msglist = dbdal.getPageData(msgid,
				rowNum, startId);
		return msglist;
	}

	/**
	 * 根据评论ID,直接删除该评论一条信息数据
	 * 
	 * @param plid
	 *            评论ID
	 * 
	 * @return 成功或本地无该评论:true 失败:false
	 */
	public boolean delDataByID(String plid)
	{
		// There is no try here, so a missing param or an HTTP exception reaches the caller.
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		String userid = dcAndroidContext.getParam("identityId").toString();
		String access_token = dcAndroidContext.getParam("access_token")
				.toString();

		SSQ_Message_PldbDal dbdal = new SSQ_Message_PldbDal(myactivity);

		// 读取需要删除信息数据
		SSQ_Message_PlDomain msgInfo = dbdal.gtPlDataByID(plid);

		// 执行删除
		if (msgInfo != null)
		{
			SSQ_Message_PlHttpDal dbHttpDal = new SSQ_Message_PlHttpDal();
			if (dbHttpDal.reportDeletePl(access_token, userid, plid))
			{
				// 删除本地数据
				dbdal.delDataByID(plid);
				SSQ_MessageBll bll = new SSQ_MessageBll(myactivity);
				int lynum = bll.GetLyNumDataById(msgInfo.getSsqMsgId());
				// The count never goes below zero: a stored 0 is left as is, while 3 becomes 2.
				if(lynum>0)
				{
					bll.updatelynum(
							Integer.parseInt(String.valueOf(msgInfo
									.getSsqMsgId())), lynum - 1);
				}
				return true;
			}
			else
			{
				// 删除失败
				return false;
			}
		}
		else
		{
			return true;
		}
	}
}
