/*
 * The constructor registers for accelerometer readings, and each reading is compared with the
 * previous one. A shake is reported when the summed absolute change across x, y and z exceeds 12
 * and more than 1000 ms have passed since the last shake. stop() unregisters the listener.
 */
package isky.app.interfaceDefine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：创建时开始监听加速度传感器，摇动时回调onShake（主线程），stop()停止监听
 */
public class ShakeListener implements SensorEventListener {

	/** 加速度变化超过该值视为摇动 */
	private static final float SHAKE_THRESHOLD = 12f;
	/** 两次摇动的最小间隔（毫秒） */
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private boolean hasLast = false;
	private long lastShakeTime = 0;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null)
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.onShakeListener = listener;
	}

	public void stop() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The first reading has nothing to compare against, so it only seeds lastX/Y/Z.
		if (hasLast) {
			// Example: going from (0, 9.8, 0) to (8, 2, 3) gives 8 + 7.8 + 3 = 18.8, which is
			// above 12.
			float change = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
			long now = System.currentTimeMillis();
			if (change > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
				// The time is updated even when no listener is set, so the 1000 ms gap still
				// applies to later shakes.
				lastShakeTime = now;
				if (onShakeListener != null)
					onShakeListener.onShake();
			}
		}
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
