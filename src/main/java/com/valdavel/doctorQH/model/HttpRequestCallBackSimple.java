/*
 * Works like the dialog-showing callback and also forwards errors. error(Object) wraps the object
 * in a Message with what = 1 and sends it to the helper's Handler, which handles it on that
 * Handler's thread. Nothing is sent if the helper or its Handler is null.
 */
package com.valdavel.doctorQH.model;

import android.os.Message;

public abstract class HttpRequestCallBackSimple implements HttpRequestCallBack {

   protected HttpRequestCallBackHelper helper;

   public HttpRequestCallBackSimple(HttpRequestCallBackHelper helper) {
      this.helper = helper;
   }

   @Override
   public void beforeRequest() {
      if (helper != null && helper.getLoadDialog() != null) {
         helper.getLoadDialog().show();
      }
   }

   @Override
   public boolean afterRequest() {
      // The dismissal happens whether or not error was called.
      if (helper != null && helper.getLoadDialog() != null) {
         helper.getLoadDialog().dismiss();
      }
      return false;
   }

   @Override
   public void error(Object o) {
      if (helper != null && helper.getHandler() != null) {
         Message msg = new Message();
         // The receiver sees what = 1 and finds the error object in obj.
         msg.what = 1;
         msg.obj = o;
         helper.getHandler().sendMessage(msg);
      }
   }

}
