/*
 * Plain holder for two strings, a stack text and a second string value, with getters and setters
 * and no checks.
 */
package com.uu.model;

public class BuglyErrorModel {
    private String stack;
    private String str;

    public String getStack() {
        return stack;
    }

    public String getStr() {
        return str;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
