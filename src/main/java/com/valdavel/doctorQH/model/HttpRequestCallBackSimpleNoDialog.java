/*
 * A callback variant without a load dialog. beforeRequest does nothing and afterRequest only
 * returns false. error still posts a Message (what = 1, obj = the error) when the helper and its
 * Handler both exist.
 */
package com.valdavel.doctorQH.model;

import android.os.Message;

public abstract class HttpRequestCallBackSimpleNoDialog implements HttpRequestCallBack {

   protected HttpRequestCallBackHelper helper;

   public HttpRequestCallBackSimpleNoDialog(HttpRequestCallBackHelper helper) {
      this.helper = helper;
   }

   @Override
   public void beforeRequest() {

   }

   @Override
   public boolean afterRequest() {
      return false;
   }

   @Override
   public void error(Object o) {
      if (helper != null && helper.getHandler() != null) {
         Message msg = new Message();
         msg.what = 1;
         msg.obj = o;
         // sendMessage queues the message. The Handler processes it later on its own thread, not
         // inside this call.
         helper.getHandler().sendMessage(msg);
      }
   }

}
