/*
 * Adds five values to ResultWSVO: a LoginError code, a session id, a card code, an IMEI and a
 * key-validity string. All five are plain fields with getters and setters. The fields are
 * package-private, so code in this package can also set them directly. No serialVersionUID is
 * declared, so the serial version is computed from the class structure and changes whenever the
 * fields change.
 */
package com.caldarex.candadoble.objects;

import app.model.LoginError;

import com.caldarex.vo.general.ResultWSVO;

import java.io.Serializable;

public class ResultWSExt2 extends ResultWSVO implements Serializable {

    String cardCode;
    LoginError codigoError;
    String idSesion;
    String imei;
    String validezLlaves;

    public LoginError getCodigoError() {
        return codigoError;
    }

    public void setCodigoError(LoginError codigoError) {
        this.codigoError = codigoError;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getImei() {
        return imei;
    }

    public String getValidezLlaves() {
        return validezLlaves;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setIdSesion(String idSesion) {
        this.idSesion = idSesion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setValidezLlaves(String validezLlaves) {
        this.validezLlaves = validezLlaves;
    }

}
