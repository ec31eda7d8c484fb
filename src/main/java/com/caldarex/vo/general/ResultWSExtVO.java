/*
 * Extends the result object with a LoginError code kept alongside the inherited result and
 * error-detail strings.
 */
package com.caldarex.vo.general;

import app.model.LoginError;

import java.io.Serializable;

public class ResultWSExtVO extends ResultWSVO implements Serializable
{
   LoginError codigoError;

   public LoginError getCodigoError()
   {
      return codigoError;
   }

   public void setCodigoError(LoginError codigoError)
   {
      this.codigoError = codigoError;
   }
}
