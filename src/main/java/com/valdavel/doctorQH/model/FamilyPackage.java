/*
 * A read-only view of one service package item. It has no setters, and every value, score and fee
 * included, is kept as a string.
 */
package com.valdavel.doctorQH.model;

/**
 * 服务包明细项目
 */
public class FamilyPackage {
   /*
     "forbidden"   //1 为停用，0 为启用
   */

   private String itemName;
   private String itemCode;
   private String score;
   private String itemFee;
   private String forbidden;

   public String getItemName() {
      return itemName;
   }

   public String getItemCode() {
      return itemCode;
   }

   public String getScore() {
      return score;
   }

   public String getItemFee() {
      return itemFee;
   }

   public String getForbidden() {
      return forbidden;
   }
}
