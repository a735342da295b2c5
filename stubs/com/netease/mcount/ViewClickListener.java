// Stand-in for the maker's mcount analytics SDK: told of each tracked click.
package com.netease.mcount;

import java.util.Map;

public interface ViewClickListener {
    void onViewClicked(String pageName, String buttonName, Map<String, Object> values);
}
