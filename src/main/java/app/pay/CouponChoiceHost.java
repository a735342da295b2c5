package app.pay;

/** A page that shows a coupon list to choose from and closes it once one is tapped. */
public interface CouponChoiceHost {
    void hideCouponChoice();
}
