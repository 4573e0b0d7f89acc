/*
 * Typed callback with a success path carrying T and an untyped error path.
 */
package com.valdavel.doctorQH.model;

public interface Callback2<T> {

	void callback(T data);

	void error(Object data);
}
