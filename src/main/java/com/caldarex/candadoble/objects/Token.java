/*
 * A plain Serializable bean with one long property and five String properties, each with a getter
 * and setter and no logic. iat defaults to 0 and the strings default to null until set. No
 * serialVersionUID is declared, so adding or removing a field changes the computed serial version.
 */
package com.caldarex.candadoble.objects;

import java.io.Serializable;

public class Token implements Serializable {

    private long iat;
    private String imei;
    private String iss;
    private String name;
    private String org;
    private String sub;

    public long getIat() {
        return iat;
    }

    public String getImei() {
        return imei;
    }

    public String getIss() {
        return iss;
    }

    public String getName() {
        return name;
    }

    public String getOrg() {
        return org;
    }

    public String getSub() {
        return sub;
    }

    public void setIat(long iat) {
        this.iat = iat;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
