/*
 * Pairs a code with its display value.
 */
package com.valdavel.doctorQH.model;

/**
 * 用于封装 Pub_Code 的 code 和 value
 */

public class PubCodeItem {
	
	public String code;
	public String value;
	
	public PubCodeItem(){}
	
	public PubCodeItem(String code , String value){
		this.code = code;
		this.value = value;
	}
	
	@Override
	public String toString(){
		// The text form is only the value, shown as "null" when unset. code never appears in it.
		return value == null ? "null" : value;
	}
	
}
