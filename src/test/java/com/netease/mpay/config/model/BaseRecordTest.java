/*
 * Round-trips a PairListConfig that holds a nested StringPair list through toBytes and
 * ConfigLoader.fromBytes, then checks that the title and each nested key and value come back.
 */
package com.netease.mpay.config.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRecordTest {
    @Test
    public void nestedRecordsSurviveTheStoredBytes() {
        PairListConfig config = new PairListConfig();
        config.title = "channels";
        config.items = new ArrayList<>();
        StringPair pair = new StringPair();
        pair.key = "weixin";
        pair.value = "9";
        config.items.add(pair);

        // The anonymous loader's create only supplies the empty instance, and fromBytes fills it
        // from the stored bytes, nested list included.
        PairListConfig loaded = new ConfigLoader<PairListConfig>() {
            @Override
            public PairListConfig create(LoadParams params) {
                return new PairListConfig();
            }
        }.fromBytes(config.toBytes(), new ConfigLoader.LoadParams(null, "k"), true);

        assertEquals("channels", loaded.title);
        assertEquals(1, loaded.items.size());
        assertEquals("weixin", loaded.items.get(0).key);
        assertEquals("9", loaded.items.get(0).value);
    }
}
