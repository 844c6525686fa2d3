package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player, which hosts the game: it prints and keeps the messages
 * the SDK sends to the game's objects, so a run can read them.
 */
public class UnityPlayer {
    /** Each message as {gameObject, method, message}, in order. */
    public static final List<String[]> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
    }
}
