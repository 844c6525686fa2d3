package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos engine's JavaScript bridge: it prints and keeps the scripts the SDK asks
 * it to run, so a run can read them.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static synchronized int evalString(String script) {
        scripts.add(script);
        System.out.println("Cocos <- " + script);
        return 0;
    }
}
