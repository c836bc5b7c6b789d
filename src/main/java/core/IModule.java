/*
 * Reports which of four module roles this process runs, taken from app.module.
 */
package core;

public interface IModule {
    enum ModuleType {
        BROKER_MASTER, BROKER, DEVICE, UPDATER
    }

    ModuleType getModule();
}
