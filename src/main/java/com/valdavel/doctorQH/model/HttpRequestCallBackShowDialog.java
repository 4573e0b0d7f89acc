/*
 * A base request callback that shows the helper's load dialog before a request and dismisses it
 * afterwards. Subclasses supply the remaining HttpRequestCallBack methods.
 */
package com.valdavel.doctorQH.model;

public abstract class HttpRequestCallBackShowDialog implements HttpRequestCallBack {

   protected HttpRequestCallBackHelper helper;

   public HttpRequestCallBackShowDialog(HttpRequestCallBackHelper helper) {
      this.helper = helper;
   }

   @Override
   public void beforeRequest() {
      // A null helper or a null dialog is skipped without error.
      if (helper != null && helper.getLoadDialog() != null) {
         helper.getLoadDialog().show();
      }
   }

   @Override
   public boolean afterRequest() {
      if (helper != null && helper.getLoadDialog() != null) {
         helper.getLoadDialog().dismiss();
      }
      // Returns false after every dismissal.
      return false;
   }

}
