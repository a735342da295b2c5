package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The sensors a list order asked for.
 */
public class HmSensorActionListReportInfo extends ReportInfo {

    public List<HmSensorActionReportInfo> sensors = new ArrayList<>();
}
