/*
 * Holds a boolean in an RxJava BehaviorSubject, so each new subscriber first gets the latest value
 * and then every later setValue; the constructor argument replaces the field's default as the
 * starting value.
 */
package meltefen;

import io.reactivex.subjects.BehaviorSubject;

public class BooleanStateHolder {
    public BehaviorSubject<Boolean> subject = BehaviorSubject.createDefault(Boolean.valueOf(false));

    public BooleanStateHolder(boolean value) {
        this.subject = BehaviorSubject.createDefault(Boolean.valueOf(value));
    }

    public void setValue(boolean value) {
        this.subject.onNext(Boolean.valueOf(value));
    }
}
