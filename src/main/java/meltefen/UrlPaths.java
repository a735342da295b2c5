/*
 * Global, mutable endpoint settings: two absolute URLs, a beta flag and relative API paths.
 * SdkInitTask.call overwrites matoServicePath based on betaMode, so the value given here lasts
 * only until that runs.
 */
package meltefen;

public class UrlPaths {
    public static String allVersionPath = "/mshare/allversion";
    public static String anchorContractPath = "/v1/anchorcenter/anchor_contract";
    public static String anchorContractQueryPath = "/v1/anchorcenter/query_anchor_contract";
    public static String baseUrl = "https://assets.example/webcc/portrait/nsep/";
    /**
     * Read by SdkInitTask to choose between the beta and release service page paths.
     */
    public static boolean betaMode = false;
    public static String debugReportPath = "/debug/report";
    public static String endLivePath = "/v1/livemetric/end_live";
    public static String errorReportPath = "/error/report";
    public static String gameRecommendBannersPath = "/v1/gamerecommend/banners";
    public static String gameRecommendStylePath = "/v1/gamerecommend/style";
    public static String jwtPath = "/v1/jwt";
    public static String legalUrl = "https://legal.example/gb/legal.html";
    public static String matoServicePath = "/act/pc/2018/mato_service/index.html";
    public static String mobLinkPath = "/mlbs/getmoblink";
    public static String mobileLoginCheckPath = "/v1/moblogin/check";
    public static String proxyToUrlPath = "/mshare/proxy_to_url";
    public static String s3StoreInfoPath = "/v1/s3store/info";
    public static String signAnchorContractPath = "/v1/anchorcenter/sign_anchor_contract";
    public static String startLivePath = "/v1/livemetric/start_live";
    public static String wordFilterValidatePath = "/wordfilter/validate";
}
