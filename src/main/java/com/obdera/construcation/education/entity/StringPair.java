/*
 * Serializable pair of two strings, reachable both as public fields and through getters and
 * setters.
 */
package com.obdera.construcation.education.entity;

import java.io.Serializable;

public class StringPair implements Serializable {
    /**
     * Public, so direct writes bypass the setters.
     */
    public String first;
    public String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
