/*
 * Holds one parsed intent filter for an activity: the action list, the category set, and the name
 * of the activity class the filter leads to. ActivityInfo4Start fills it, and later reads back its
 * class name and categories.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.entity;

import java.util.List;
import java.util.Set;

public class ActivityIntentFilter {
    private List<String> actions;
    private Set<String> categories;
    private String className;

    public List<String> getActions() {
        return this.actions;
    }

    public Set<String> getCategories() {
        return this.categories;
    }

    public String getClassName() {
        return this.className;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
