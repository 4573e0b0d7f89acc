/*
 * One-method callback that hands back a result as an untyped Object.
 */
package com.valdavel.doctorQH.model;

public interface CallBack {

	void callback(Object data);
}
