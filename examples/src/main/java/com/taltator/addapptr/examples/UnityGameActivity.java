/*
 * Plays the part of Unity's player activity for the bridge. On create it makes itself
 * UnityPlayer.currentActivity, and its resume and pause are forwarded to AATKitActivity's
 * lifecycle commands, as the C# side would send them.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;
import android.os.Bundle;

import com.taltator.addapptr.AATKitActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The activity of a Unity game, as Unity's player activity hosts the bridge: it becomes
 * UnityPlayer.currentActivity, and the game's pause and resume reach the bridge's lifecycle commands,
 * as the C# side sends them from OnApplicationPause.
 */
public class UnityGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AATKitActivity.instance().aatkitOnResume();
    }

    @Override
    protected void onPause() {
        // The bridge is paused before super.onPause(), the reverse of onResume, which resumes it
        // only after super.onResume().
        AATKitActivity.instance().aatkitOnPause();
        super.onPause();
    }
}
