/*
 * Keeps the last three-axis accelerometer reading from the sensor callbacks and copies it into a
 * probe's tags on request. The sensor callback writes the field while tag may run on another
 * thread, so the field is volatile and each event is copied into a fresh array rather than
 * updating one in place. Before the first event, tag adds nothing.
 */
package net.ixdavel.telemetry.accelerometer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import net.ixdavel.multiplatform.core.logging.GMLog
import net.ixdavel.telemetry.ProbeTagger

/**
 * Tags each probe with the latest accelerometer reading (m/s², device axes). The sensor is
 * listened to from construction on; a device without an accelerometer adds no tags.
 */
class AccelerometerSensorProbeTagger(context: Context) : ProbeTagger, SensorEventListener {

    @Volatile
    private var values: FloatArray? = null

    init {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            GMLog.w("No accelerometer -> probes carry no acceleration tags")
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor?.type == Sensor.TYPE_ACCELEROMETER && event.values.size >= 3) {
            // The copy matters because the sensor framework may reuse the event and its values
            // array.
            values = event.values.copyOf(3)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun tag(tags: MutableMap<String, Any>) {
        // Reading the field once keeps all three axes from the same event.
        val current = values ?: return
        tags[TAG_X] = current[0]
        tags[TAG_Y] = current[1]
        tags[TAG_Z] = current[2]
    }

    companion object {
        const val TAG_X = "accelerometer_x"
        const val TAG_Y = "accelerometer_y"
        const val TAG_Z = "accelerometer_z"
    }
}
