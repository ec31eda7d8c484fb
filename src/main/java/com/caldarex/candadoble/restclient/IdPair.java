/*
 * Holds two Long ids that are fixed by the constructor and read through getters, and nothing stops
 * either from being null.
 */
package com.caldarex.candadoble.restclient;

public class IdPair {
    private Long first;
    private Long second;

    public Long getSecond() {
        return second;
    }

    public Long getFirst() {
        return first;
    }

    public IdPair(Long first, Long second) {
        this.first = first;
        this.second = second;
    }
}
