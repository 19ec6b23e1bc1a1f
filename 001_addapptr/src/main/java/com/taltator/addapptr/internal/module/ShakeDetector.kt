/*
 * Turns accelerometer readings into shake callbacks. onSensorChanged filters each event and passes
 * the three axis values, with the elapsed-realtime clock, to onAcceleration. onAcceleration keeps
 * all detection state in four fields: a reading far enough from gravity is a jolt, and jolts are
 * grouped into a burst. Three counted jolts in one burst call the listener once, and jolts are
 * then ignored for a cool-down. The time is a parameter of onAcceleration, so it can be driven
 * with chosen timestamps.
 */
package com.taltator.addapptr.internal.module

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.SystemClock
import androidx.annotation.RestrictTo
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Detects a shake from accelerometer events. A reading counts as a jolt when the acceleration
 * beyond gravity exceeds a fraction of the sensor's maximum range; a shake is reported once
 * enough jolts arrive within a short window, and then not again until a cool-down has passed.
 *
 * Register it with SensorManager.registerListener for a TYPE_ACCELEROMETER sensor.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class ShakeDetector(maxRange: Float, private val listener: OnShakeListener) : SensorEventListener {

    /**
     * Called once per completed shake, on the thread that delivers sensor events, because
     * onAcceleration calls it from inside onSensorChanged.
     */
    interface OnShakeListener {
        fun onShake()
    }

    /**
     * Acceleration beyond gravity, in m/s², that a single reading must exceed to count as a jolt.
     */
    private val joltThreshold: Float = abs(maxRange) * THRESHOLD_FRACTION_OF_RANGE

    /**
     * Burst state: joltCount counts jolts since firstJoltTime, and the latest counted one is at
     * lastJoltTime. lastShakeTime stays 0 until the first shake, which is how the cool-down check
     * knows there was none.
     */
    private var joltCount = 0
    private var firstJoltTime = 0L
    private var lastJoltTime = 0L
    private var lastShakeTime = 0L

    override fun onSensorChanged(event: SensorEvent?) {
        // Events from other sensor types are dropped. An event whose sensor is null still passes,
        // because the type check then yields null rather than true.
        if (event == null || event.sensor?.type?.let { it != Sensor.TYPE_ACCELEROMETER } == true) {
            return
        }
        val values = event.values ?: return
        if (values.size < 3) {
            return
        }
        onAcceleration(values[0], values[1], values[2], SystemClock.elapsedRealtime())
    }

    /**
     * Feeds one reading (m/s² on each axis) taken at [nowMillis]; returns true when it completed a
     * shake and the listener was called.
     */
    internal fun onAcceleration(x: Float, y: Float, z: Float, nowMillis: Long): Boolean {
        // Example with maxRange 40: the threshold is 10. A reading of (30, 0, 0) has magnitude 30,
        // about 20.2 beyond gravity, so it is a jolt. A reading of (0, 0, 9.8) lies almost exactly
        // at gravity and is calm.
        val magnitude = sqrt(x * x + y * y + z * z)
        val beyondGravity = abs(magnitude - GRAVITY)
        if (beyondGravity <= joltThreshold) {
            // A long calm spell ends the current burst of jolts.
            if (joltCount > 0 && nowMillis - lastJoltTime > MAX_PAUSE_BETWEEN_JOLTS_MS) {
                joltCount = 0
            }
            return false
        }
        // During the cool-down, strong readings are dropped without touching the burst, so a shake
        // that keeps going does not fire again within 1000 ms.
        if (lastShakeTime != 0L && nowMillis - lastShakeTime < SHAKE_COOL_DOWN_MS) {
            return false
        }
        // A jolt starts a new burst when none is open, when more than 500 ms have passed since the
        // last counted jolt, or when the burst began over 1500 ms ago. Jolts at 0, 200 and 800 ms
        // therefore restart the burst at 800 with a count of one.
        if (joltCount == 0 || nowMillis - lastJoltTime > MAX_PAUSE_BETWEEN_JOLTS_MS ||
            nowMillis - firstJoltTime > SHAKE_WINDOW_MS
        ) {
            joltCount = 0
            firstJoltTime = nowMillis
        }
        // Readings arrive many times per jolt; count a new jolt only after a short gap.
        if (joltCount > 0 && nowMillis - lastJoltTime < MIN_TIME_BETWEEN_JOLTS_MS) {
            return false
        }
        joltCount++
        lastJoltTime = nowMillis
        // Resetting the count means the next shake needs three fresh jolts once the cool-down
        // ends.
        if (joltCount >= JOLTS_PER_SHAKE) {
            joltCount = 0
            lastShakeTime = nowMillis
            listener.onShake()
            return true
        }
        return false
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Accuracy changes do not affect detection.
    }

    private companion object {
        const val GRAVITY = 9.80665f
        const val THRESHOLD_FRACTION_OF_RANGE = 0.25f
        const val JOLTS_PER_SHAKE = 3
        const val MIN_TIME_BETWEEN_JOLTS_MS = 100L
        const val MAX_PAUSE_BETWEEN_JOLTS_MS = 500L
        const val SHAKE_WINDOW_MS = 1500L
        const val SHAKE_COOL_DOWN_MS = 1000L
    }
}
