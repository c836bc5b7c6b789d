/*
 * Lets a subclass declare its bindings in its constructor and drop some of them per instance.
 * Until configure() runs, bind() hands out a recording proxy. configure() then replays each
 * recorded call chain against the real Guice binder, for every key class not passed to the
 * constructor.
 */
package binding;

import com.google.inject.AbstractModule;
import com.google.inject.binder.AnnotatedBindingBuilder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the bind(...) calls made in a subclass constructor and replays them in configure(),
 * leaving out the bindings whose key class is in the skip list.
 */
public abstract class BindingModule extends AbstractModule {
    private final List<Class> skip;
    private final Map<Class<?>, List<Object[]>> recorded = new LinkedHashMap<>();
    private boolean recording = true;

    protected BindingModule(Class... skip) {
        this.skip = Arrays.asList(skip);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> AnnotatedBindingBuilder<T> bind(Class<T> type) {
        if (!recording) return super.bind(type);
        List<Object[]> calls = new ArrayList<>();
        // put replaces any earlier chain for the same class, but the LinkedHashMap keeps that
        // key's first position, so the last chain wins while replay order follows first
        // declaration.
        recorded.put(type, calls);
        return (AnnotatedBindingBuilder<T>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AnnotatedBindingBuilder.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method, args});
                    // Every non-void builder method returns the proxy itself, so a chain such as
                    // to(X).in(Y) keeps recording into the same list.
                    return method.getReturnType() == void.class ? null : proxy;
                });
    }

    @Override
    protected void configure() {
        // Switched off first so the bind() below reaches Guice's real binder, which only works
        // inside configure().
        recording = false;
        for (Map.Entry<Class<?>, List<Object[]>> entry : recorded.entrySet()) {
            if (skip.contains(entry.getKey())) continue;
            Object builder = bind(entry.getKey());
            for (Object[] call : entry.getValue()) {
                try {
                    builder = ((Method) call[0]).invoke(builder, (Object[]) call[1]);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
}
