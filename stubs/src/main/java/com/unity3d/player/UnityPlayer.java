// Stand-in for Unity's UnityPlayer: only the members this project calls.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link #currentActivity} is set by whoever hosts the bridge (a test or example). Messages sent to
 * the game are not delivered anywhere: each is recorded, in order, in {@link #sentMessages}.
 */
public final class UnityPlayer {
    public static volatile Activity currentActivity;

    /** Every UnitySendMessage call, oldest first. */
    public static final List<Message> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new Message(gameObject, methodName, message));
    }

    public static final class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        public Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + "(" + message + ")";
        }
    }
}
