/*
 * Manages the app's skin choices, stored in a local table through SkinDal. Constructing an
 * instance seeds the table with the two built-in skins whenever it does not hold exactly two rows,
 * marking as chosen the skin whose id matches the choise_skin string resource. Every other method
 * opens a new SkinDal and forwards to it.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.dbdal.SkinDal;
import com.dranovan.zhxydywx.domain.SkinDomain;

import java.util.ArrayList;

public class SkinBll {
	private Context myactivity;

	public SkinBll(Context _myactivity) {
		myactivity = _myactivity;
		
		// Runs on every construction, so the skin table is checked before any instance method can
		// be called.
		SkinDal skindal = new SkinDal(myactivity);
		ArrayList<SkinDomain> list =skindal.GetAllSkin();
		// A null result or any count other than two triggers seeding with the two defaults; what
		// happens to rows already present depends on SkinDal.AddSkin.
		if(list==null||list.size()!=2){
			ArrayList<SkinDomain> list1 =new ArrayList<SkinDomain>();
			SkinDomain moren =new SkinDomain();
			moren.setId(0);
			moren.setName("默认皮肤");
			moren.setIschoice(0);
			moren.setType(0);
			
			SkinDomain xin =new SkinDomain();
			xin.setId(1);
			xin.setName("幼教版");
			xin.setIschoice(0);
			xin.setType(0);
			// The resource value "0" preselects the skin with id 0 and "1" the skin with id 1; any
			// other value leaves both unchosen.
			String choice =myactivity.getString(R.string.choise_skin);
			if(choice.equals("0")){
				moren.setIschoice(1);
			}else if(choice.equals("1")){
				xin.setIschoice(1);
			}
			list1.add(moren);
			list1.add(xin);
			skindal.AddSkin(list1);
		}
		
		
	}
	/**
	 * 新增肤色
	 * 
	 * @param list
	 */
	public void AddSkin(ArrayList<SkinDomain> list) {
		SkinDal skindal = new SkinDal(myactivity);
		skindal.AddSkin(list);
	}
	/**
	 * 新增肤色
	 * 
	 * @param domain
	 */
	public void AddSkin(SkinDomain domain) {
		SkinDal skindal = new SkinDal(myactivity);
		// Wraps the single skin in a list so the same SkinDal batch insert is used.
		ArrayList<SkinDomain> list =new ArrayList<SkinDomain>();
		list.add(domain);
		skindal.AddSkin(list);
	}
	/**
	 * 修改肤色选中状态
	 * 
	 * @param id
	 */
	public void UpdateChoice(String id) {
		SkinDal skindal = new SkinDal(myactivity);
		skindal.Updatechoice(id);
	}
	/**
	 * 获取所有的肤色
	 * 
	 * @return
	 */
	public ArrayList<SkinDomain> GetAllSkin() {
		SkinDal skindal = new SkinDal(myactivity);
		return skindal.GetAllSkin();
	}
	/**
	 * 根据ID获取肤色信息
	 * 
	 * @return
	 */
	public SkinDomain GetSkinById(String id) {
		SkinDal skindal = new SkinDal(myactivity);
		return skindal.GetSkinById(id);
	}
	/**
	 * 根据是否选中，获取肤色信息
	 * 
	 * @return
	 */
	public SkinDomain GetChoiceSkin() {
		SkinDal skindal = new SkinDal(myactivity);
		return skindal.GetChoiceSkin();
	}
}
