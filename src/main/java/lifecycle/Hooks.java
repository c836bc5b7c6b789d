package lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Hooks {
    private static final Hooks INSTANCE = new Hooks();
    private final List<Runnable> hooks = new ArrayList<>();

    public static Hooks instance() {
        return INSTANCE;
    }

    public synchronized void addHook(Runnable hook) {
        hooks.add(hook);
    }

    /** Runs each hook once, in the order they were added. */
    public synchronized void runHooks() {
        hooks.forEach(Runnable::run);
        hooks.clear();
    }
}
