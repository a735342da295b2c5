package app.pay;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityInfo;

/**
 * The card number page that shows whose card it must be: the user's real name once he has one,
 * else the name he is known by.
 */
public class RealNameGuidePresenter extends AddCardPresenter {

    public RealNameGuidePresenter(AddCardFragment fragment) {
        super(fragment);
    }

    @Override
    protected void init() {
        IdentityInfo identity = BaseData.identityInfo;
        fragment.setNameContent(identity != null && identity.identified ? identity.trueName : BaseData.userName);
    }
}
