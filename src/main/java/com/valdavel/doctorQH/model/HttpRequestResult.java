/*
 * The envelope for a parsed server reply: status code, message, paging numbers, and either one
 * data object or a list. Its element type must implement DataCheck.
 */
package com.valdavel.doctorQH.model;

import java.util.ArrayList;

public class HttpRequestResult<T extends HttpRequestResult.DataCheck>{

	public int result;//请求结果
	public String message;//请求返回的消息
	public int total_pages;
	public int c_page;
	public T data;//请请求回来后转换的数据对象
   public ArrayList<T> data_list;

	/**
	 * data takes precedence, and when it is set, data_list is never checked. With neither set, or
	 * with an empty list, the result is true. Null list entries are skipped, not counted as
	 * invalid.
	 */
	public boolean checkValidity() {

		if (data != null){
			return data.checkValidity();
		} else if (data_list != null){
			for (DataCheck t : data_list){
				if (t != null && !t.checkValidity()) return false;
			}
		}

		return true;
	}

	public interface DataCheck{
		boolean checkValidity();
	}

}
