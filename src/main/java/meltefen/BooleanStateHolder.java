package meltefen;

import io.reactivex.subjects.BehaviorSubject;

public class BooleanStateHolder {
    public BehaviorSubject<Boolean> subject = BehaviorSubject.createDefault(Boolean.valueOf(false));

    public BooleanStateHolder(boolean z) {
        this.subject = BehaviorSubject.createDefault(Boolean.valueOf(z));
    }

    public void setValue(boolean z) {
        this.subject.onNext(Boolean.valueOf(z));
    }
}
