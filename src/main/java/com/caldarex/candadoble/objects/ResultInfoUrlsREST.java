/*
 * Extends ResultWSExtVO with a list of DescargaManualesWS entries. The list starts empty, and the
 * setter replaces it wholesale rather than merging.
 */
package com.caldarex.candadoble.objects;

import com.caldarex.vo.general.ResultWSExtVO;

import java.util.ArrayList;

public class ResultInfoUrlsREST extends ResultWSExtVO {

    protected ArrayList<DescargaManualesWS> urlsDescargaManuales = new ArrayList<DescargaManualesWS>();

    public ArrayList<DescargaManualesWS> getUrlsDescargaManuales() {
        return urlsDescargaManuales;
    }

    public void setUrlsDescargaManuales(ArrayList<DescargaManualesWS> urlsDescargaManuales) {
        this.urlsDescargaManuales = urlsDescargaManuales;
    }
}
