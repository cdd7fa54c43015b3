package com.fl.saas.base.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fl.saas.config.utils.ShakeControlUtil;

/**
 * 摇一摇：摇动手机触发点击。多个ShakeView同时存在时只有最新的一个监听加速度传感器
 */
public class ShakeView extends FrameLayout implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 15f; // 去除重力后的加速度阈值 m/s²

    private SensorManager mSensorManager;
    private boolean isRegistered = false;
    private boolean hasShake = false;

    public ShakeView(Context context) {
        super(context);
    }

    public ShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ShakeControlUtil.getInstance().addView(this);
        registerAccelerometer(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterAccelerometer(true);
        ShakeControlUtil.getInstance().removeView(this);
    }

    /**
     * @param reset 是否重置摇动状态（重新允许触发）
     */
    public void registerAccelerometer(boolean reset) {
        if (reset) {
            hasShake = false;
        }
        if (isRegistered) {
            return;
        }
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            isRegistered = sensor != null && mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * @param reset 是否重置摇动状态
     */
    public void unRegisterAccelerometer(boolean reset) {
        if (reset) {
            hasShake = false;
        }
        if (mSensorManager != null && isRegistered) {
            mSensorManager.unregisterListener(this);
        }
        isRegistered = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (hasShake || event.values == null || event.values.length < 3) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (acceleration > SHAKE_THRESHOLD) {
            hasShake = true;
            performClick();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
