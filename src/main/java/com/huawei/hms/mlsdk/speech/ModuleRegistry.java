/*
 * Caches one RemoteTtsEngine per module name: getOrCreate builds an engine on first request and
 * returns the same one afterwards, and releaseAll destroys every cached engine and empties the
 * cache. Both hold the class monitor, so creation and release never interleave.
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hms.mlsdk.tts.client.ModuleInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModuleRegistry {
    /**
     * Keyed by module name only; the creator name is checked but two infos with the same module
     * name share one engine.
     */
    public static HashMap<String, RemoteTtsEngine> engines = new HashMap<>();

    public static synchronized RemoteTtsEngine getOrCreate(ModuleInfo moduleInfo) {
        RemoteTtsEngine engine;
        synchronized (ModuleRegistry.class) {
            // A null info, module name or creator name throws before the cache is touched.
            if (moduleInfo == null || moduleInfo.getModuleName() == null || moduleInfo.getCreatorName() == null) {
                throw new IllegalArgumentException("module info is invalid");
            }
            if (engines.containsKey(moduleInfo.getModuleName())) {
                engine = engines.get(moduleInfo.getModuleName());
            } else {
                RemoteTtsEngine created = new RemoteTtsEngine(moduleInfo);
                engines.put(moduleInfo.getModuleName(), created);
                engine = created;
            }
        }
        return engine;
    }

    public static synchronized void releaseAll() {
        synchronized (ModuleRegistry.class) {
            Iterator<Map.Entry<String, RemoteTtsEngine>> it = engines.entrySet().iterator();
            while (true) {
                if (it.hasNext()) {
                    RemoteTtsEngine engine = it.next().getValue();
                    if (engine != null) {
                        engine.destroy();
                    }
                } else {
                    // Emptied after every engine is destroyed, so the next getOrCreate builds a
                    // fresh one.
                    engines.clear();
                    break;
                }
            }
        }
    }
}
