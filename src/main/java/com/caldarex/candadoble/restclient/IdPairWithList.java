/*
 * Holds two Long ids and a raw ArrayList, all fixed by the constructor. The list reference is
 * stored as passed, so later changes the caller makes to it show through getItems.
 */
package com.caldarex.candadoble.restclient;

import java.util.ArrayList;

public class IdPairWithList {
    private Long first;
    private Long second;
    private ArrayList items;

    public Long getSecond() {
        return second;
    }

    public Long getFirst() {
        return first;
    }

    public ArrayList getItems() { return items; }

    public IdPairWithList(Long first, Long second,ArrayList items) {
        this.first = first;
        this.second = second;
        this.items=items;
    }

}
