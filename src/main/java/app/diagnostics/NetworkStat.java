/*
 * Plain holder for one request's figures. toString prints each field under the label
 * RecentApiSpeedInfo, and nothing here sets units or fills the fields.
 */
package app.diagnostics;

public class NetworkStat {

    public String url;
    //总耗时
    public long totalTime;
    //上行流量
    public long upwardSpeed;
    //下行流量
    public long downwardSpeed;
    //平均网速
    public long averageSpeed;
    public long createTime;

    @Override
    public String toString() {
        return "RecentApiSpeedInfo{" +
                "url='" + url + '\'' +
                ", totalTime=" + totalTime +
                ", upwardSpeed=" + upwardSpeed +
                ", downwardSpeed=" + downwardSpeed +
                ", averageSpeed=" + averageSpeed +
                ", createTime=" + createTime +
                '}';
    }
}
