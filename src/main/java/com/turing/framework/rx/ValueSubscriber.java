package com.turing.framework.rx;

import rx.Subscriber;

/**
 * Hands each emitted value on as a plain Object. BaseObserver extends this rather than declaring
 * onNext(Result) itself: such an override would cast every value to Result, and the bare WeChat
 * bodies that UserScene subscribes BaseObservers to would then fail before BaseObserver saw them.
 */
abstract class ValueSubscriber<V> extends Subscriber<V> {

    @Override
    public void onNext(V value) {
        onValue(value);
    }

    abstract void onValue(Object value);
}
