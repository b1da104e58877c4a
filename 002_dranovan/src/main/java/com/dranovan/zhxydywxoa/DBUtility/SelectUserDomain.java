/*
 * Carries a selection across activities as a Parcelable. writeToParcel writes id, name and type in
 * that order, and CREATOR reads them back in the same order through the three-argument
 * constructor.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的人员或班级（id、名称、类型），在选人页面与各表单之间传递
 */
public class SelectUserDomain implements Parcelable {
	private String id;
	private String name;
	private String type;

	public SelectUserDomain() {
	}

	public SelectUserDomain(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * type has only a setter here, yet it is still written to and restored from the parcel.
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<SelectUserDomain> CREATOR = new Parcelable.Creator<SelectUserDomain>() {
		@Override
		public SelectUserDomain createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these reads follow the write order id,
			// name, type; changing one side alone would swap fields.
			return new SelectUserDomain(source.readString(), source.readString(), source.readString());
		}

		@Override
		public SelectUserDomain[] newArray(int size) {
			return new SelectUserDomain[size];
		}
	};
}
