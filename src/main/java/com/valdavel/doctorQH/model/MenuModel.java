/*
 * A menu entry that can be passed in an Intent or Bundle as a Parcelable.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页功能菜单项: icon resource and name.
 */
public class MenuModel implements Parcelable {

	private int icon;
	private String name;

	public MenuModel() {
	}

	protected MenuModel(Parcel in) {
		icon = in.readInt();
		// icon must be read before name, mirroring writeToParcel; changing the order in only one
		// of the two methods corrupts the restored entry.
		name = in.readString();
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(icon);
		dest.writeString(name);
	}

	/**
	 * Android looks this static field up by name to recreate entries and arrays from a Parcel.
	 */
	public static final Creator<MenuModel> CREATOR = new Creator<MenuModel>() {
		@Override
		public MenuModel createFromParcel(Parcel in) {
			return new MenuModel(in);
		}

		@Override
		public MenuModel[] newArray(int size) {
			return new MenuModel[size];
		}
	};
}
