/*
 * Abstract Func whose create step runs Func's own create and then passes the key from g() and
 * itself to j.a, while destroy passes that key alone to j.a; the lifecycle and view-model store
 * getters are final, so subclasses keep Func's instances.
 */
package com.baidu.navisdk.uiframe.framework;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ViewModelStore;

import com.baidu.navisdk.framework.service.Func;

public abstract class UiFunc<C extends a_2>
        extends Func implements com.baidu.navisdk.apicenter.a_2 {

    protected String i;
    protected C j;

    @Override
    public void create() {
        super.create();
        j.a(g(), this);
        throw null;
    }

    @Override
    public void destroy() {
        j.a(g());
        throw null;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public final ViewModelStore getViewModelStore() {
        return super.getViewModelStore();
    }

    /**
     * Subclasses supply this key, which both create and destroy read.
     */
    public abstract String g();

}
