/*
 * Response shape whose data field carries a nested bean of two token strings; BaseResData supplies
 * the rest of the response, and both levels are plain holders with no checks.
 */
package com.ixnelin.moment.entity.msg;

import com.ixnelin.moment.entity.BaseResData;

public class AgoreTokenData extends BaseResData {
   private AgoreTokenBean data;

   public AgoreTokenBean getData() {
      return data;
   }

   public void setData(AgoreTokenBean data) {
      this.data = data;
   }

   /**
    * Either token stays null until its setter runs.
    */
   public static class AgoreTokenBean {
      private String uid_token;
      private String user_token;

      public String getUid_token() {
         return uid_token;
      }

      public String getUser_token() {
         return user_token;
      }

      public void setUid_token(String uid_token) {
         this.uid_token = uid_token;
      }

      public void setUser_token(String user_token) {
         this.user_token = user_token;
      }
   }
}
