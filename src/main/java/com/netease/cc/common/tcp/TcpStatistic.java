/*
 * Keeps debug statistics for received TCP messages: per-key counters of message count and total
 * size held in static maps, and a table of descriptions for known sid/cid broadcasts. sortByCount
 * and sortBySize sort the total counters and log them under TAG_CONNECT through printMap. init
 * fills the description table, guarded by inited. printMap looks each counter key up in that
 * table, so a description appears only for keys written in the same "sid N cid M" form.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;

import java.util.HashMap;
import java.util.Map;

public class TcpStatistic {

    /**
     * Running totals per message key; this is the map that sortByCount and sortBySize read.
     */
    public static Map<String, Info> recvRecordTotal = new HashMap<String, Info>();
    public static Map<String, Info> recvRecordLastInterval = new HashMap<String, Info>();
    public static long lastLogTime = System.currentTimeMillis();
    public static boolean inited = false;
    private static final String TAG = "TAG_CONNECT";
    public static long enterRoomTime = 0L;
    public static boolean isInRoom = false;

    public static void setEnterRoom() {
    }

    public static void setExitRoom() {
    }


    public static Map<String, String> descs = new HashMap<String, String>();

    /**
     * Orders entries by descending count: counts 3, 7, 5 sort to 7, 5, 3. Ties return 0, and
     * Collections.sort is stable, so tied entries keep their list order.
     */
    static class CountValueComparator implements java.util.Comparator<Map.Entry<String, Info>> {
        public CountValueComparator() {
        }

        public int compare(Map.Entry<String, Info> mp1,
                Map.Entry<String, Info> mp2) {
            if (mp1.getValue().count > mp2.getValue().count) {
                return -1;
            } else if (mp1.getValue().count == mp2.getValue().count) {
                return 0;
            }
            return 1;
        }

    }

    /**
     * Same ordering as CountValueComparator but on the size field, largest first.
     */
    static class SizeValueComparator implements java.util.Comparator<Map.Entry<String, Info>> {
        public SizeValueComparator() {
        }

        public int compare(Map.Entry<String, Info> mp1,
                Map.Entry<String, Info> mp2) {
            if (mp1.getValue().size > mp2.getValue().size) {
                return -1;
            } else if (mp1.getValue().size == mp2.getValue().size) {
                return 0;
            }
            return 1;
        }

    }


    public static void init() {
        // Calls return early once inited is true, so the table is not refilled.
        if (inited) {
            return;
        }
        descs.put("sid 512 cid 32780", "用户进入频道广播");
        descs.put("sid 512 cid 32783", "用户离开频道广播");
        descs.put("sid 512 cid 32784", "进频道资源位广播");
        descs.put("sid 515 cid 32785", "公屏聊天");
        descs.put("sid 6144 cid 7", "麦序列表变化广播");
        descs.put("sid 6144 cid 10", "房间人数变化广播");
        descs.put("sid 40971 cid 11", "尾灯广播");
        descs.put("sid 40971 cid 17", "铭牌广播");
        descs.put("sid 40973 cid 40", "flash特效广播");
        descs.put("sid 40974 cid 2", "娱乐通用横幅广播");
        descs.put("sid 40983 cid 149", "旧的手机用户进场通知，要下掉了");
        descs.put("sid 40990 cid 8", "财富等级较高用户进场广播，要废弃");
        descs.put("sid 40969 cid 3012", "加群广播");
        descs.put("sid 41016 cid 4", "游戏送礼单条广播");
        descs.put("sid 41018 cid 5", "老的游戏周榜，要下掉了");
        descs.put("sid 41025 cid 3", "通用横幅广播，原生没用");
        descs.put("sid 41025 cid 10", "跑马灯公屏广播，原生没用");
        descs.put("sid 41025 cid 17", "手机礼物横幅广播");
        descs.put("sid 41116 cid 1", "幸运礼物奖池广播");
        descs.put("sid 41116 cid 2", "幸运礼物中奖列表广播");
        descs.put("sid 41146 cid 5", "新系统消息广播");
        descs.put("sid 41159 cid 1", "送礼合并广播");
        descs.put("sid 41298 cid 4", "娱乐礼物横幅广播");
        descs.put("sid 41300 cid 5", "点赞广播");
        descs.put("sid 41342 cid 8", "幸运抽奖报名人数广播");
        descs.put("sid 41344 cid 805", "尖叫鸡插件&页面信息变化广播");
        descs.put("sid 41344 cid 947", "送礼排行榜，原生没用");
        descs.put("sid 41485 cid 4", "贡献榜广播");
        descs.put("sid 41493 cid 1", "贵宾席首页变化广播，原生没用");
        descs.put("sid 41493 cid 3", "贵宾席人数变化广播");
        descs.put("sid 41549 cid 1", "粉丝榜变化广播");
        descs.put("sid 41580 cid 3", "娱乐周星榜广播");
        descs.put("sid 41584 cid 5", "第五人格推理插件&页面信息变化广播");
        descs.put("sid 41594 cid 5", "荒野行动追击插件&页面信息变化广播，原生没用");
        descs.put("sid 41619 cid 13", "成长体系升级广播");
        descs.put("sid 41628 cid 5", "阴阳师活动插件&页面信息变化广播");
        descs.put("sid 41657 cid 2", "年度主播赛信息变化广播");
        descs.put("sid 41657 cid 101", "年度里程碑变化广播");
        descs.put("sid 41657 cid 201", "年度公会赛信息变化广播");
    }

    /**
     * Per-key tally of how many messages arrived and their total size.
     */
    public static class Info {
        public int count = 0;
        public int size = 0;
    }

    public static void statistic(short sid, short cid, JsonData data) {
    }

    public static void sortByCount() {
        Log.i(TAG, "sort by count begin >>>>>>>>", true);
        // Entries are copied into a list because a HashMap has no order to sort; the entry objects
        // are shared, so the map itself is left unchanged while printing reads its current values.
        java.util.List<Map.Entry<String, Info>> mappingList = new java.util.ArrayList<Map.Entry<String, Info>>(recvRecordTotal.entrySet());
        java.util.Collections.sort(mappingList, new CountValueComparator());
        printMap(mappingList);
        Log.i(TAG, "sort by count finish >>>>>>>>", true);
    }


    public static void sortBySize() {
        Log.i(TAG, "sort by size begin >>>>>>>>", true);
        // Same copy-then-sort as sortByCount, using the size comparator.
        java.util.List<Map.Entry<String, Info>> mappingList = new java.util.ArrayList<Map.Entry<String, Info>>(recvRecordTotal.entrySet());
        java.util.Collections.sort(mappingList, new SizeValueComparator());
        printMap(mappingList);
        Log.i(TAG, "sort by size finish >>>>>>>>", true);
    }

    /**
     * Logs one line per entry in list order, adding the description when descs holds the key and
     * an empty string otherwise; for example, key "sid 515 cid 32785" prints the public chat
     * description.
     */
    public static void printMap(java.util.List<Map.Entry<String, Info>> list) {
        for (Map.Entry<String, Info> entry : list) {
            String key = entry.getKey();
            String desc = descs.get(key);
            Log.i(TAG, "total statistic " + key + " total count " + entry.getValue().count
                    + " total size " + entry.getValue().size + " desc " + (desc == null ? "" : desc), true);
        }
    }


}
