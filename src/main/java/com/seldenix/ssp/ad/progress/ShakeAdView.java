package com.seldenix.ssp.ad.progress;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldenix.ssp.ad.bean.Shake;

/**
 * 摇一摇图标，监听加速度传感器，超过阈值时回调
 */
public class ShakeAdView implements SensorEventListener {
    public View view;
    public Shake shake;
    public ShakeCallback callback;
    public SensorManager sensorManager;
    public int hits = 0;

    public ShakeAdView(Context context, int drawableId, int size, Shake shake, ShakeCallback callback) {
        this.shake = shake != null ? shake : new Shake();
        this.callback = callback;
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, size), DensityUtils.dpToPx(context, size)));
        if (drawableId != 0) {
            imageView.setImageResource(drawableId);
        }
        this.view = imageView;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stop();
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (force < shake.acceleration) {
            return;
        }
        if (++hits >= shake.count) {
            stop();
            if (callback != null) {
                callback.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public interface ShakeCallback {
        void onShake();
    }
}
