package cn.rennolor.module_manage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the modules that the application adds in setModules() and initialises them in that order.
 */
public class ModuleManageImp {
    private static final ModuleManageImp instance = new ModuleManageImp();
    private final List<IModuleInit> modules = new ArrayList<>();

    public static ModuleManageImp getInstance() {
        return instance;
    }

    public ModuleManageImp addModule(IModuleInit module) {
        modules.add(module);
        return this;
    }

    /**
     * Initialises every added module once; a module added again later is initialised on the next call.
     */
    public void initModules(String channel, SharedPreferencesHelper sharedPreferences) {
        for (IModuleInit module : modules) {
            module.init(channel, sharedPreferences);
        }
        modules.clear();
    }
}
