/*
 * One shared subject carries every posted event, and the SerializedSubject lets several threads
 * post at once. A subscriber gets only events posted after it subscribes, of the class it asked
 * for or a subclass.
 */
package com.daltedex.smartdialer.tools;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/** App-wide event bus: post an event, subscribe to the events of a class. */
public class RxBus {
    private static final RxBus sInst = new RxBus();
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getIns() {
        return sInst;
    }

    public static RxBus getDefault() {
        return sInst;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
