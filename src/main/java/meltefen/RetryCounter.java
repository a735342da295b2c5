/*
 * RxJava mapper that ignores each incoming tick and returns the shared counter's value before
 * decrementing it. A counter starting at 3 yields 3, 2, 1 over three ticks and keeps going below
 * zero.
 */
package meltefen;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryCounter implements Function<Long, Integer> {
    public final AtomicInteger counter;

    public RetryCounter(AuthBindPhoneFragment authBindPhoneFragment, AtomicInteger counter) {
        this.counter = counter;
    }

    public Integer apply(Long l) throws Exception {
        return counter.getAndDecrement();
    }
}
