/*
 * Serializable pair of strings, a result and an error detail. Both fields are package-private, so
 * same-package classes can read them directly.
 */
package com.caldarex.vo.general;

import java.io.Serializable;

public class ResultWSVO implements Serializable
{
   String detalleError;
   String resultado;

   public String getDetalleError()
   {
      return detalleError;
   }

   public String getResultado()
   {
      return resultado;
   }

   public void setDetalleError(String detalleError)
   {
      this.detalleError = detalleError;
   }

   public void setResultado(String resultado)
   {
      this.resultado = resultado;
   }
}
