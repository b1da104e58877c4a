/*
 * Chooses a layout resource ID for each screen according to the active skin, records the user's
 * skin choice, and can build a Resources object over an APK file that is not installed. The choice
 * is kept in two places: SkinBll persists it (GetChoiceSkin, UpdateChoice), and the application's
 * DcAndroidContext caches it as the "skinid" parameter. SetSkin writes both. getResource(Object)
 * reads only the cached parameter, while getResource(Object, Context) and getchoiceskinid read the
 * persisted choice. In every lookup, skin ID 0 selects the default layout and any other value
 * selects the matching layout whose name ends in _skin.
 */
package com.dranovan.zhxydywx.base;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.ClientAppNewAddActivity;
import com.dranovan.zhxydywx.ClientContactAddActivity;
import com.dranovan.zhxydywx.ClientContactAddInfoActivity;
import com.dranovan.zhxydywx.ClientContactProfileActivity;
import com.dranovan.zhxydywx.ClientFindPwdActivity;
import com.dranovan.zhxydywx.ClientLoginActivity;
import com.dranovan.zhxydywx.ClientMainAddSetActivity;
import com.dranovan.zhxydywx.ClientMessageMainFragment;
import com.dranovan.zhxydywx.ClientMessageMainFragment1;
import com.dranovan.zhxydywx.ClientMessage_AppInfoActivity;
import com.dranovan.zhxydywx.ClientMessage_AppListActivity;
import com.dranovan.zhxydywx.ClientMessage_ChatActivity;
import com.dranovan.zhxydywx.ClientMessage_ChatLocationActivity;
import com.dranovan.zhxydywx.ClientMessage_ChatSendLocationActivity;
import com.dranovan.zhxydywx.ClientMessage_CollectDetailActivity;
import com.dranovan.zhxydywx.ClientMessage_CollectListActivity;
import com.dranovan.zhxydywx.ClientMessage_GroupChatActivity;
import com.dranovan.zhxydywx.ClientMyFavActivity;
import com.dranovan.zhxydywx.ClientMyFxActivity;
import com.dranovan.zhxydywx.ClientMyMainFragment;
import com.dranovan.zhxydywx.ClientMyModisignActivity;
import com.dranovan.zhxydywx.ClientMyProFileActivity;
import com.dranovan.zhxydywx.ClientNotify_ShowActivity;
import com.dranovan.zhxydywx.ClientPageWebAcitvity;
import com.dranovan.zhxydywx.ClientSelUserActivity;
import com.dranovan.zhxydywx.HuodongActivity;
import com.dranovan.zhxydywx.MessageChatReadSetActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.ShareActivity;
import com.dranovan.zhxydywx.bll.SkinBll;
import com.dranovan.zhxydywx.domain.SkinDomain;
import com.dranovan.zhxydywx.groupActivity.ClientGroupChatSetActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupCreateActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupListActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupMainActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupMemberActivity;
import com.dranovan.zhxydywx.myActivity.AboutActivity;
import com.dranovan.zhxydywx.myActivity.AcknowledgeActivity;
import com.dranovan.zhxydywx.myActivity.Message_ReadSetActivity;
import com.dranovan.zhxydywx.myActivity.ModipwActivity;
import com.dranovan.zhxydywx.myActivity.MyInfoActivity;
import com.dranovan.zhxydywx.myActivity.MyInfoModifActivity;
import com.dranovan.zhxydywx.myActivity.SetAccountMargeActivity;
import com.dranovan.zhxydywx.myActivity.SetAddFriendsActivity;
import com.dranovan.zhxydywx.myActivity.SetDndstActivity;
import com.dranovan.zhxydywx.myActivity.SetMainActivity;
import com.dranovan.zhxydywx.myActivity.SetModifPhoneActivity;
import com.dranovan.zhxydywx.myActivity.SetNewMessageActivity;
import com.dranovan.zhxydywx.myActivity.SetPhonePrivacyActivity;
import com.dranovan.zhxydywx.myActivity.SetSafePrivacyActivity;
import com.dranovan.zhxydywx.myActivity.SkinSetActivity;
import com.dranovan.zhxydywx.ssqActivity.SSqPictureChoicePagerActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqHeadImageActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMsgInfoActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPictureChoiceActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqSendChoiseActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqSendMessageActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqWebFxActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqWebPageActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds no state of its own; every method is static and reads the skin choice again on each call,
 * so callers never construct or initialise anything before using it.
 */
public class SkinManager {
	/**
	 * 设置初始化皮肤
	 * @param skinid
	 */
	public static void SetSkin(int skinid,Context cxt)
	{
		// A new SkinBll is created on every call, so the persisted choice is read fresh each time
		// rather than remembered between calls.
		SkinBll bll = new SkinBll(cxt);
		SkinDomain choice = bll.GetChoiceSkin();
		// Choosing the skin that is already active leaves both the persisted choice and the cached
		// parameter untouched and only shows a short notice.
		if(choice.getId() == skinid)
		{
			Toast.makeText(cxt, "当前使用皮肤", Toast.LENGTH_SHORT).show();
		}
		else
		{
			//更新当前使用标志
			bll.UpdateChoice(String.valueOf(skinid));
			// The persisted update alone would not reach getResource(Object), which reads only the
			// cached parameter, so the application parameter is set as well. The new value affects
			// only layout IDs requested after this call.
			DcAndroidContext acontext = (DcAndroidContext) cxt.getApplicationContext();  
			// skinid is autoboxed to an Integer here, which is the type getResource(Object) casts
			// it back to; storing any other type would make that lookup fall back to skin 0.
			acontext.setParam("skinid", skinid);
			Toast.makeText(cxt, "更换皮肤成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 皮肤根据id获取不同皮肤的资源文件
	 * @param mclass
	 * @return
	 */
	public static int getResource(Object mclass) {
		// 皮肤选择,初始化，默认为零，启用为1.
		DcAndroidContext acontext = (DcAndroidContext) ((Context) mclass).getApplicationContext();  
		// Starts at the default skin. If "skinid" was never set, the null makes the unboxing
		// throw, and a non-Integer value makes the cast throw; the empty catch keeps 0 in both
		// cases. mclass is cast to Context just above, before any instanceof check, so an argument
		// that is not a Context throws ClassCastException there.
		int skinid = 0;
		try
		{
			// The value comes from the application's parameter map, which SetSkin fills; SkinBll
			// is not consulted in this overload.
			skinid = (Integer) acontext.getParam("skinid");
		}
		catch(Exception ex)
		{
			
		}
		
		// Stays 0 when mclass matches none of the branches below, so a screen added to the app
		// gets no layout from here until a branch for its class is added.
		int result = 0;
		
		// The first matching instanceof wins, so if one listed class extends another, the earlier
		// branch decides. Trace: a ClientLoginActivity with a cached skinid of 1 fails the first
		// five tests, matches the sixth and returns R.layout.login_skin; with skinid 0 it returns
		// R.layout.login.
		if( mclass instanceof ClientAppNewAddActivity){
			if(skinid==0){
				result = R.layout.app_main_add;
			}else{
				result = R.layout.app_main_add_skin;
			}
		}else  if( mclass instanceof ClientContactAddActivity){
			if(skinid==0){
				result = R.layout.contact_add_main;
			}else{
				result = R.layout.contact_add_main_skin;
			}
		}else  if( mclass instanceof ClientContactAddInfoActivity){
			if(skinid==0){
				result = R.layout.contact_addinfo;
			}else{
				result = R.layout.contact_addinfo_skin;
			}
		}else  if( mclass instanceof ClientContactProfileActivity){
			if(skinid==0){
				result = R.layout.activity_contact_personalinfo;
			}else{
				result = R.layout.activity_contact_personalinfo_skin;
			}
		}else  if( mclass instanceof ClientFindPwdActivity){
			if(skinid==0){
				result = R.layout.activity_findpwd;
			}else{
				result = R.layout.activity_findpwd_skin;
			}
		}else  if( mclass instanceof ClientLoginActivity){
			if(skinid==0){
				result = R.layout.login;
			}else{
				result = R.layout.login_skin;
			}
		}else  if( mclass instanceof ClientMainAddSetActivity){
			if(skinid==0){
				result = R.layout.alert_set_main_add;
			}else{
				result = R.layout.alert_set_main_add_skin;
			}
		}else  if( mclass instanceof ClientMessage_AppInfoActivity){
			if(skinid==0){
				result = R.layout.message_appinfo;
			}else{
				result = R.layout.message_appinfo_skin;
			}
		}else  if( mclass instanceof ClientMessage_AppListActivity){
			if(skinid==0){
				result = R.layout.message_applist;
			}else{
				result = R.layout.message_applist_skin;
			}
		}else  if( mclass instanceof ClientMessage_ChatActivity){
			if(skinid==0){
				result = R.layout.message_chat;
			}else{
				result = R.layout.message_chat_skin;
			}
		}else  if( mclass instanceof ClientMessage_CollectDetailActivity){
			if(skinid==0){
				result = R.layout.message_collect_detail2;
			}else{
				result = R.layout.message_collect_detail2_skin;
			}
		}else  if( mclass instanceof ClientMessage_CollectListActivity){
			if(skinid==0){
				result = R.layout.message_collectlist;
			}else{
				result = R.layout.message_collectlist_skin;
			}
		}else  if( mclass instanceof ClientMessage_GroupChatActivity){
			if(skinid==0){
				result = R.layout.message_groupchat;
			}else{
				result = R.layout.message_groupchat_skin;
			}
		}else  if( mclass instanceof ClientMessageMainFragment){
			if(skinid==0){
				result = R.layout.message_main1;
			}else{
				result = R.layout.message_main1_skin;
			}
		}else  if( mclass instanceof ClientMessageMainFragment1){
			if(skinid==0){
				result = R.layout.message_main1;
			}else{
				result = R.layout.message_main1_skin;
			}
		}else  if( mclass instanceof ClientMyFavActivity){
			if(skinid==0){
				result = R.layout.my_fav;
			}else{
				result = R.layout.my_fav_skin;
			}
		}else  if( mclass instanceof ClientMyFxActivity){
			if(skinid==0){
				result = R.layout.my_fx;
			}else{
				result = R.layout.my_fx_skin;
			}
		}else  if( mclass instanceof ClientMyMainFragment){
			if(skinid==0){
				result = R.layout.my_main;
			}else{
				result = R.layout.my_main_skin;
			}
		}else  if( mclass instanceof ModipwActivity){
			if(skinid==0){
				result = R.layout.activity_my_modipw;
			}else{
				result = R.layout.activity_my_modipw_skin;
			}
		}else  if( mclass instanceof MyInfoModifActivity){
			if(skinid==0){
				result = R.layout.activity_myinfo_modif;
			}else{
				result = R.layout.activity_myinfo_modif_skin;
			}
		}else  if( mclass instanceof ClientMyModisignActivity){
			// This screen has a single layout that is returned whatever the skin ID is.
			result = R.layout.my_modisign;
		}else  if( mclass instanceof ClientMyProFileActivity){
			if(skinid==0){
				result = R.layout.my_profile;
			}else{
				result = R.layout.my_profile_skin;
			}
		}else  if( mclass instanceof SetAddFriendsActivity){
			if(skinid==0){
				result = R.layout.activity_my_set_addfriends;
			}else{
				result = R.layout.activity_my_set_addfriends_skin;
			}
		}else  if( mclass instanceof SetDndstActivity){
			if(skinid==0){
				result = R.layout.activity_my_set_dndst;
			}else{
				result = R.layout.activity_my_set_dndst_skin;
			}
		}else  if( mclass instanceof SetMainActivity){
			if(skinid==0){
				result = R.layout.activity_set_main;
			}else{
				result = R.layout.activity_set_main_skin;
			}
		}else  if( mclass instanceof SetNewMessageActivity){
			if(skinid==0){
				result = R.layout.activity_set_newmessage;
			}else{
				result = R.layout.activity_set_newmessage_skin;
			}
		}else  if( mclass instanceof SetSafePrivacyActivity){
			if(skinid==0){
				result = R.layout.activity_set_safeprivacy;
			}else{
				result = R.layout.activity_set_safeprivacy_skin;
			}
		}else  if( mclass instanceof ClientNotify_ShowActivity){
			if(skinid==0){
				result = R.layout.notify_show;
			}else{
				result = R.layout.notify_show_skin;
			}
		}else  if( mclass instanceof ClientPageWebAcitvity){
			if(skinid==0){
				result = R.layout.pageweb_main;
			}else{
				result = R.layout.pageweb_main_skin;
			}
		}else  if( mclass instanceof ClientSelUserActivity){
			if(skinid==0){
				result = R.layout.seluser;
			}else{
				result = R.layout.seluser_skin;
			}
		}else  if( mclass instanceof SkinSetActivity){
			if(skinid==0){
				result = R.layout.activity_my_skinset;
			}else{
				result = R.layout.activity_my_skinset_skin;
			}
		}else  if( mclass instanceof Message_ReadSetActivity){
			if(skinid==0){
				result = R.layout.activity_my_set_message_read;
			}else{
				result = R.layout.activity_my_set_message_read_skin;
			}
		}else  if( mclass instanceof MessageChatReadSetActivity){
			if(skinid==0){
				result = R.layout.alert_set_read;
			}else{
				result = R.layout.alert_set_read_skin;
			}
		}else  if( mclass instanceof ClientGroupChatSetActivity){
			if(skinid==0){
				result = R.layout.groupchat_set;
			}else{
				result = R.layout.groupchat_set_skin;
			}
		}else  if( mclass instanceof ClientGroupCreateActivity){
			if(skinid==0){
				result = R.layout.creategroup;
			}else{
				result = R.layout.creategroup_skin;
			}
		}else  if( mclass instanceof ClientGroupListActivity){
			if(skinid==0){
				result = R.layout.groupchat_list;
			}else{
				result = R.layout.groupchat_list_skin;
			}
		}else  if( mclass instanceof ClientGroupMainActivity){
			if(skinid==0){
				result = R.layout.group_main;
			}else{
				result = R.layout.group_main;
			}
		}else  if( mclass instanceof ClientGroupMemberActivity){
			if(skinid==0){
				result = R.layout.groupchat_member;
			}else{
				result = R.layout.groupchat_member_skin;
			}
		}else  if( mclass instanceof SetPhonePrivacyActivity){
			if(skinid==0){
				result = R.layout.activity_my_set_phoneprivacy;
			}else{
				result = R.layout.activity_my_set_phoneprivacy_skin;
			}
		}else  if( mclass instanceof SsqHeadImageActivity){
			if(skinid==0){
				result = R.layout.friendcircle_headimage;
			}else{
				result = R.layout.friendcircle_headimage_skin;
			}
		}else  if( mclass instanceof SsqMainActivity){
			if(skinid==0){
				result = R.layout.friendcircle_main;
			}else{
				result = R.layout.friendcircle_main_skin;
			}
		}else  if( mclass instanceof SsqPeopleMainActivity){
			if(skinid==0){
				result = R.layout.friendcircle_people_main;
			}else{
				result = R.layout.friendcircle_people_main_skin;
			}
		}else  if( mclass instanceof SsqPeopleMsgInfoActivity){
			if(skinid==0){
				result = R.layout.friendcircle_people_msginfo;
			}else{
				result = R.layout.friendcircle_people_msginfo_skin;
			}
		}else  if( mclass instanceof SsqSendMessageActivity){
			if(skinid==0){
				result = R.layout.friendcircle_send;
			}else{
				result = R.layout.friendcircle_send_skin;
			}
		}else  if( mclass instanceof SsqWebFxActivity){
			if(skinid==0){
				result = R.layout.friendcircle_webfx;
			}else{
				result = R.layout.friendcircle_webfx_skin;
			}
		}else  if( mclass instanceof SsqWebPageActivity){
			if(skinid==0){
				result = R.layout.friendcircle_webpage;
			}else{
				result = R.layout.friendcircle_webpage_skin;
			}
		}else  if( mclass instanceof SsqPictureChoiceActivity){
			if(skinid==0){
				result = R.layout.picture_choise;
			}else{
				result = R.layout.picture_choise_skin;
			}
		}else  if( mclass instanceof SsqSendChoiseActivity){
			if(skinid==0){
				result = R.layout.alert_choise_sendmsg;
			}else{
				result = R.layout.alert_choise_sendmsg_skin;
			}
		}else  if( mclass instanceof SSqPictureChoicePagerActivity){
			if(skinid==0){
				result = R.layout.friendcircle_picturechoice_detail_pager;
			}else{
				result = R.layout.friendcircle_picturechoice_detail_pager_skin;
			}
		}else  if( mclass instanceof AboutActivity){
			if(skinid==0){
				result = R.layout.activity_my_about;
			}else{
				result = R.layout.activity_my_about_skin;
			}
		}else  if( mclass instanceof ClientMessage_ChatLocationActivity){
			if(skinid==0){
				result = R.layout.chat_location;
			}else{
				result = R.layout.chat_location_skin;
			}
		}else  if( mclass instanceof ClientMessage_ChatSendLocationActivity){
			if(skinid==0){
				result = R.layout.chat_sendlocation;
			}else{
				result = R.layout.chat_sendlocation_skin;
			}
		}else  if( mclass instanceof ShareActivity){
			if(skinid==0){
				result = R.layout.activity_share;
			}else{
				result = R.layout.activity_share_skin;
			}
		}else  if( mclass instanceof AcknowledgeActivity){
			if(skinid==0){
				result = R.layout.activity_acknowledge;
			}else{
				result = R.layout.activity_acknowledge_skin;
			}
		}else  if( mclass instanceof MyInfoActivity){
			if(skinid==0){
				result = R.layout.activity_myinfo;
			}else{
				result = R.layout.activity_myinfo_skin;
			}
		}else  if( mclass instanceof HuodongActivity){
			if(skinid==0){
				result = R.layout.activity_huodong;
			}else{
				result = R.layout.activity_huodong_skin;
			}
		}else  if( mclass instanceof SetModifPhoneActivity){
			if(skinid==0){
				result = R.layout.activity_set_modifphone;
			}else{
				result = R.layout.activity_set_modifphone_skin;
			}
		}else  if( mclass instanceof SetAccountMargeActivity){
			if(skinid==0){
				result = R.layout.activity_set_account_marge;
			}else{
				result = R.layout.activity_set_account_marge_skin;
			}
		}
		// Returns an R.layout ID, or 0 when no branch matched.
		return result;
	}
	
	
	
	/**
	 * 皮肤根据id获取不同皮肤的资源文件
	 * @param mclass
	 * @param context
	 * @return
	 */
	public static int getResource(Object mclass, Context context) {
		// 皮肤选择,初始化，默认为零，启用为1.
		SkinBll bll = new SkinBll(context);
		// Unlike getResource(Object), this overload reads the persisted choice from SkinBll. It
		// therefore sees an UpdateChoice even when the cached "skinid" parameter was never set,
		// and mclass need not be a Context because context is passed separately.
		SkinDomain choice = bll.GetChoiceSkin();
		// The same rule as the other overload then applies: 0 picks the default layout and any
		// other ID picks the _skin layout.
		int skinid = choice.getId();
		
		int result = 0;
		// Only the two fragment classes are handled; any other object, including every activity
		// listed in getResource(Object), gets 0.
		if( mclass instanceof ClientMyMainFragment){
			if(skinid==0){
				result = R.layout.my_main;
			}else{
				result = R.layout.my_main_skin;
			}
		}else  if( mclass instanceof ClientMessageMainFragment1){
			if(skinid==0){
				result = R.layout.message_main1;
			}else{
				result = R.layout.message_main1_skin;
			}
		}
		return result;
	}
	
	/**
	 * 返回当前所使用的皮肤id
	 *@param context
	 * @return
	 */
	public static int getchoiceskinid(Context context) {
		SkinBll bll = new SkinBll(context);
		SkinDomain choice = bll.GetChoiceSkin();
		// When SkinBll reports no chosen skin, 0 is returned, which matches the default skin the
		// lookups fall back to.
		if(choice!=null)
		{
			return choice.getId();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * 从应用外的APK获取皮肤资源
	 * @param paramRes
	 * @param apkpath
	 * @return
	 */
	public static Resources getUnInstalledResource(Resources paramRes, String apkpath)  
    {  
        // Loads an APK's resources without installing it. A fresh AssetManager is created through
        // its no-argument constructor, the APK path is registered with it through addAssetPath,
        // and a Resources object is built on top of it. Only the checked reflection exceptions and
        // IllegalArgumentException are caught; any other runtime exception reaches the caller.
        try  
        {  
            Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");  
            Object mAssetManager = assetManagerClass.newInstance();  
            // addAssetPath is not part of the public AssetManager API, so it is looked up by name
            // and a String parameter type through getDeclaredMethod.
            Method addAssetPath = assetManagerClass.getDeclaredMethod("addAssetPath", String.class);  
            addAssetPath.invoke(mAssetManager, apkpath);  
            // The constructor is looked up by the runtime classes of the caller's display metrics
            // and configuration. The new Resources reuses those same objects, so lookups through
            // it follow the same screen density and configuration as paramRes.
            Constructor<?> resClassConstructor = Resources.class.getConstructor(assetManagerClass,   
            		paramRes.getDisplayMetrics().getClass(),  
            		paramRes.getConfiguration().getClass());  
            // The AssetManager built above is the first argument, so every resource ID resolved
            // through mReSource is looked up in the APK at apkpath, not in the running app.
            Resources mReSource = (Resources) resClassConstructor.newInstance(mAssetManager,   
            		paramRes.getDisplayMetrics(), paramRes.getConfiguration());  
              
            return mReSource;  
        }  
        catch (ClassNotFoundException e)  
        {  
            e.printStackTrace();  
        }  
        catch (InstantiationException e)  
        {  
            e.printStackTrace();  
        }  
        catch (IllegalAccessException e)  
        {  
            e.printStackTrace();  
        }  
        catch (NoSuchMethodException e)  
        {  
            e.printStackTrace();  
        }  
        catch (IllegalArgumentException e)  
        {  
            e.printStackTrace();  
        }  
        catch (InvocationTargetException e)  
        {  
            e.printStackTrace();  
        }  
        // Every caught failure is printed and ends here, so callers must handle a null result and
        // keep using their own resources.
        return null;  
    } 
}
