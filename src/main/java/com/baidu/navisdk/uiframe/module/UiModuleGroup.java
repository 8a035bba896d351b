/*
 * Module group that keeps a map of keyed entries, each holding two b_2 handles and a set of state
 * classes; when b() runs, it does the parent's b() work first, then resets every entry and empties
 * the map.
 */
package com.baidu.navisdk.uiframe.module;

import com.baidu.navisdk.util.worker.lite.b_2;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class UiModuleGroup<C extends com.baidu.navisdk.uiframe.framework.a_2>
        extends UiModule<C> {

    protected static final class a_2<C extends com.baidu.navisdk.uiframe.framework.a_2> {
        public b_2    b;
        public b_2    c;
        public final Set<Class<? extends com.baidu.navisdk.framework.statemachine.a_2>> a = new HashSet<>();

        /**
         * c is handed to the worker call only when b is also set, but the class set and both
         * handles are cleared in every case.
         */
        public void a() {
            if (b != null) {
                com.baidu.navisdk.util.worker.lite.a_2.a(b);
                com.baidu.navisdk.util.worker.lite.a_2.a(c);
            }
            a.clear();
            b = null;
            c = null;
        }
    }

    protected Map<String, a_2<C>> l;

    @Override
    protected void b() {
        super.b();
        // l is read without a null check, so it must be assigned before b() runs.
        for (a_2<C> entry : l.values()) {
            entry.a();
        }
        l.clear();
    }
}
