/*
 * Marks model types as Parcelable without adding any members of its own.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcelable;

public abstract class  BaseModle implements Parcelable{

}
