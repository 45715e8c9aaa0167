/*
 * Base screen that builds itself through abstract init hooks and tracks the proximity sensor, so
 * subclasses can react to near and far through onProximityStateChanged. The sensor is looked up in
 * onCreate and listened to between onResume and onPause. Each reading first passes the ignore
 * check and the per-user earpiece preference; only then is its distance compared with the sensor's
 * maximum range.
 */
package com.ixnelin.moment.core

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle

import app.util2.PrefsUtils

abstract class BaseSensorActivity : SuperActivity(), SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var proximitySensor: Sensor? = null
    private var paused = false
    /**
     * 1 while the sensor is ignored, 2 in earpiece mode or when near, 0 when far.
     */
    var proximityState = 0
        private set

    protected abstract val layoutId: Int
    protected abstract fun initViews()
    protected abstract fun initData()
    protected abstract fun initListeners()

    /**
     * Listeners are set up before views and data, and the sensor manager is set last; onPause
     * relies on it being non-null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(layoutId)
        } catch (_: Exception) {
        }
        initCommon()
        initListeners()
        initViews()
        initData()
        initSensor()
    }

    private fun initSensor() {
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    override fun onPause() {
        sensorManager!!.unregisterListener(this)
        super.onPause()
        // Makes the first reading after resume skip the distance check; onSensorChanged clears the
        // flag.
        paused = true
    }

    override fun onResume() {
        try {
            if (proximitySensor != null) {
                sensorManager!!.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
        } catch (_: Exception) {
        }
        super.onResume()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        try {
            if (shouldIgnoreSensor()) {
                proximityState = 1
                return
            }
            val ear = PrefsUtils.getBoolean2(this, "modelEar${App.uid}", false)
            if (ear) {
                proximityState = 2
                return
            }
            if (!paused && proximitySensor != null) {
                // 0: away from the sensor, 2: close to it
                val distance = event!!.values[0]
                // With maximumRange 5.0, a reading of 5.0 gives state 0 and callback 1, and 0.0
                // gives state 2 and callback 2. Repeated readings on the same side fire nothing.
                if (distance >= proximitySensor!!.maximumRange) {
                    if (proximityState != 0) {
                        proximityState = 0
                        onProximityStateChanged(1)
                    }
                } else if (proximityState != 2 && distance < proximitySensor!!.maximumRange) {
                    proximityState = 2
                    onProximityStateChanged(2)
                }
            }
        } catch (_: Exception) {
        }
        // Cleared after every reading, including ignored readings and ones that threw.
        this.paused = false
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    open fun onProximityStateChanged(state: Int) {
    }

    private var sensorEnabled = true

    /** Proximity handling is on until this turns it off; while off, shouldIgnoreSensor is true. */
    fun enableSensorManager(enable: Boolean) {
        sensorEnabled = enable
    }

    open fun shouldIgnoreSensor(): Boolean {
        return !sensorEnabled
    }
}
