/*
 * Picks the layout resource for a screen from its runtime class and from the "skinid" value held
 * by the application context. A skinid of 0 selects the plain layout, and any other value selects
 * the "_skin" variant.
 */
package com.dranovan.zhxydywxoa.util;

import android.content.Context;

import com.dranovan.zhxydywxoa.BasePage;
import com.dranovan.zhxydywxoa.ClientNewFileChoiceActivity;
import com.dranovan.zhxydywxoa.ClientPage_Fspy;
import com.dranovan.zhxydywxoa.ClientPage_Fsyj;
import com.dranovan.zhxydywxoa.ClientPage_Fszy;
import com.dranovan.zhxydywxoa.ClientPage_Wybx;
import com.dranovan.zhxydywxoa.ClientPage_Wysq;
import com.dranovan.zhxydywxoa.ClientPage_Xgbx;
import com.dranovan.zhxydywxoa.ClientPage_Yjcg;
import com.dranovan.zhxydywxoa.ClientPage_Yjhf;
import com.dranovan.zhxydywxoa.ClientPictureChoiceActivity;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.SelectPersonActivity;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.photos.PictureChoiceActivity;
import com.dranovan.zhxydywxoa.photos.PictureChoicePagerActivity;
import com.dranovan.zhxydywxoa.photos.SelPhotosActivity;
import com.dranovan.zhxydywxoa.photos.SendPhotosActivity;

public class SkinManager {
	
	/**
	 * The argument must be a Context whose application context is a DcAndroidContext. Otherwise
	 * the casts throw ClassCastException.
	 */
	public static int getResource(Object mclass)
	{
		Context context = (Context)mclass;
		DcAndroidContext dcAndroidContext = (DcAndroidContext) context
				.getApplicationContext();
		// "skinid" must be stored as an Integer. If it is absent, the cast yields null and
		// intValue throws NullPointerException.
		int skinid = ((Integer) dcAndroidContext.getParam("skinid"))
				.intValue();
		
		// The instanceof tests run top to bottom and the first match wins, so a subclass must be
		// listed before any listed superclass. For example, a BasePage with skinid 0 gets
		// main_page, and with skinid 2 gets main_page_skin. ClientPage_Wybx and ClientPage_Xgbx
		// share the wybx layouts. PictureChoicePagerActivity gets the same layout for either skin.
		// Any unlisted class yields 0 instead of a layout id.
		return mclass instanceof BasePage ? (skinid == 0 ? R.layout.main_page
				: R.layout.main_page_skin)
				: mclass instanceof ClientPage_Fspy ? (skinid == 0 ? R.layout.review_editor
						: R.layout.review_editor_skin)
				: mclass instanceof ClientPage_Fsyj ? (skinid == 0 ? R.layout.mail_editor
						: R.layout.mail_editor_skin)
				: mclass instanceof ClientPage_Fszy ? (skinid == 0 ? R.layout.homework_editor
						: R.layout.homework_editor_skin)
				: mclass instanceof ClientPage_Wybx ? (skinid == 0 ? R.layout.wybx_page
						: R.layout.wybx_page_skin)
				: mclass instanceof ClientPage_Xgbx ? (skinid == 0 ? R.layout.wybx_page
						: R.layout.wybx_page_skin)
				: mclass instanceof ClientPage_Yjcg ? (skinid == 0 ? R.layout.fsyj_page
						: R.layout.fsyj_page_skin)
				: mclass instanceof ClientPage_Yjhf ? (skinid == 0 ? R.layout.mail_editor_hf
						: R.layout.mail_editor_hf_skin)
				: mclass instanceof ClientPage_Wysq ? (skinid == 0 ? R.layout.wysq_page
						: R.layout.wysq_page_skin)
				: mclass instanceof ClientNewFileChoiceActivity ? (skinid == 0 ? R.layout.filechooser_show_new
						: R.layout.filechooser_show_new_skin)
				: mclass instanceof ClientPictureChoiceActivity ? (skinid == 0 ? R.layout.picture_choise
						: R.layout.picture_choise_skin)
				: mclass instanceof SelectPersonActivity 
				?(skinid == 0?R.layout.main_select_person:R.layout.main_select_person_skin)

				//相册界面图片查看类
				: mclass instanceof PictureChoicePagerActivity ? (skinid == 0 ? R.layout.activity_photos_detail_pager
						: R.layout.activity_photos_detail_pager)
				//相册发送界面类		
				: mclass instanceof SendPhotosActivity ? (skinid == 0 ? R.layout.activity_sendphotos
								: R.layout.activity_sendphotos_skin)
				
						
						: mclass instanceof PictureChoiceActivity ? (skinid == 0 ? R.layout.activity_photos_choice
								: R.layout.activity_photos_choice_skin)
								
								
						
						: mclass instanceof SelPhotosActivity ? (skinid == 0 ? R.layout.activity_selphotos
								: R.layout.activity_selphotos_skin) 
						
								
						
			
										: 0;
	
	}

}
