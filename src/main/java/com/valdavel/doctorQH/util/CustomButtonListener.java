/*
 * Generic over the row item type, which each of the two callbacks receives.
 */
package com.valdavel.doctorQH.util;

/** A list row's buttons, handed to the screen that holds the list. */
public interface CustomButtonListener<T> {

    void onButtonClickListner(T data);

    void onCancelClickListner(T data);
}
