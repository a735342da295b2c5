package com.netease.epay.sdk.tconfig;

/**
 * What the card pages say and show for a kind of card business: 3 add a card, 4 add a card to
 * upgrade the account, 5 check a card, 6 and 7 check a card for a forgotten password or a phone
 * change, 8 sign a card again.
 */
public class AddCardConfig {
    public int type;
    public String titleFirstPage;
    public String tipsFirstPage;
    public String titleThirdPage;
    /** The user's name is shown on the card number page. */
    public boolean isShowNameFirstPage;

    public static AddCardConfig getAddCardConfigByType(int type) {
        AddCardConfig config = new AddCardConfig();
        config.type = type;
        config.titleThirdPage = "填写验证码";
        config.isShowNameFirstPage = true;
        switch (type) {
            case 4:
                config.titleFirstPage = "添加银行卡升级账户";
                config.tipsFirstPage = "升级需要绑定本人银行卡";
                break;
            case 5:
            case 6:
            case 7:
                config.titleFirstPage = "验证银行卡";
                config.tipsFirstPage = "请输入本人已绑定的银行卡卡号";
                break;
            case 8:
                config.titleFirstPage = "重新绑定银行卡";
                config.tipsFirstPage = "请输入该卡完整卡号";
                break;
            default:
                config.titleFirstPage = "添加银行卡";
                config.tipsFirstPage = "请绑定本人银行卡";
        }
        return config;
    }
}
