/*
 * Supplies one URL string to callers through a single getter.
 */
package com.telderex.micro.launch;

public interface DataProvider {
    String getFABUrl();
}
