/*
 * Holds one HTTP header as a public, mutable name/value pair that compares equal to any HttpHeader
 * with the same name and value and prints as name=value.
 */
package com.netease.loginapi;

import java.io.Serializable;

public class BasicHeader implements HttpHeader, Cloneable, Serializable {

    public String name;

    public String value;

    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by content against any HttpHeader implementation, not only BasicHeader; a
        // null value matches only a null value.
        if (obj instanceof HttpHeader) {
            HttpHeader header = (HttpHeader) obj;
            return name.equals(header.getName()) && (value == null ? header.getValue() == null
                                                                   : value.equals(header.getValue()));
        }
        // Objects that are not headers fall back to identity comparison.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        // Null fields count as 0, so name "a" (hash 97) with a null value gives 31 * 97 = 3007.
        return 31 * result + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        if (this.name == null || this.value == null) {
            return this.name;
        }
        return new StringBuilder(this.name.length() + this.value.length() + 1).append(this.name)
                                                                              .append("=")
                                                                              .append(this.value)
                                                                              .toString();
    }
}
