/*
 * Connects an ad container and its click views to a ViewListener, and detects shakes when the slot
 * data asks for shake and loadParams.isShakeButton is set. In that case it reads the shake
 * thresholds from the slot data, with defaults, and registers the accelerometer and gyroscope.
 * After layout it overlays an animated shake hint, scaled from shakeWidth and shakeHeight, and
 * removes the hint after 3 seconds. Sensor events raise onShake only while active, the hint exists
 * and the container is mostly visible. release clears everything, and resumeAd restores sensors
 * unless released.
 */
package com.zenvero.advista.mob.ad.self;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvero.advista.R;
import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.AdDataUtil;
import com.zenvero.advista.mob.view.ViewListener;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.AnimatorUtil;
import com.zenvero.advista.util.DensityUtil;
import com.zenvero.advista.util.ViewVisibilityChecker;

import java.util.ArrayList;

/**
 * 自渲染UI类，处理点击与摇一摇
 */
public class SelfRenderView implements SensorEventListener {

    /**
     * Default rotation change in degrees between two gyroscope samples.
     */
    private static final int ANGLE_THRESHOLD = 60; //角度阈值
    /**
     * Default minimum gap in milliseconds between the first threshold crossing and the triggering
     * one.
     */
    private static final int TIME_THRESHOLD = 1000; //时间间隔
    /**
     * Default acceleration limit, compared against raw accelerometer values on each axis.
     */
    private static final int THRESHOLD = 30; //加速度阈值

    public View shakeView;
    public View container;
    /**
     * A raw list, cast to ArrayList<View> when click listeners are attached, so every element must
     * be a View.
     */
    public ArrayList clickViews;
    /**
     * Non-null only while the 3-second hint removal is pending.
     */
    public Runnable timeoutTask;
    public AdDataProxy adData;
    public final AdLoadParams loadParams;
    public int shakeWidth;
    public int shakeHeight;

    public SensorManager sensorManager;
    public ViewListener listener;
    /**
     * Gyroscope angles in radians integrated over every event; registerSensors does not reset
     * them.
     */
    public float angleX = 0f;
    public float angleY = 0f;
    public float angleZ = 0f;
    /**
     * Nanosecond timestamp of the previous gyroscope event; 0 means none has arrived yet.
     */
    public long lastGyroTime = 0;
    /**
     * Degrees at the previous gyroscope sample; all zeros means no baseline yet.
     */
    public final float[] lastAngles = new float[3];
    /**
     * 0 means no crossing yet: the first crossing records the time, and a later crossing past
     * shakeIntervalMs fires.
     */
    public long lastShakeTime;
    public double shakeIntervalMs;
    public double shakeThreshold;
    public int angleThreshold;
    /**
     * Cleared on pause; destroyed becomes true in release and stops resumeAd from registering
     * sensors.
     */
    public boolean active = true;
    public boolean destroyed = false;

    public SelfRenderView(View container, ArrayList clickViews, AdDataProxy adData, int shakeWidth, int shakeHeight, AdLoadParams loadParams, ViewListener viewListener) {
        this.container = container;
        this.clickViews = clickViews;
        this.adData = adData;
        this.shakeWidth = shakeWidth;
        this.shakeHeight = shakeHeight;
        this.loadParams = loadParams;
        this.listener = viewListener;
        try {
            BidResponseEntity.SlotDataBean sd = AdDataUtil.getSlotDataBean(this.adData.responseEntity);
            int shakeType = sd != null ? sd.shakeType : 0;
            if (shakeType == AdsTemplate.ShakeType.SHAKE.getValue() && loadParams.isShakeButton) {// 如果有摇一摇按钮，则创建摇一摇视图并添加到容器中
                sd = AdDataUtil.getSlotDataBean(this.adData.responseEntity);
                // shakeTime is taken in seconds, for example 2 becomes 2000 ms; a missing slot,
                // NaN or a value of 0 or less falls back to 1000.
                shakeIntervalMs = sd != null ? sd.shakeTime * 1000.0 : 0;
                shakeIntervalMs = Double.isNaN(shakeIntervalMs) ? 0d : shakeIntervalMs;
                shakeIntervalMs = shakeIntervalMs <= 0 ? TIME_THRESHOLD : shakeIntervalMs;
                sd = AdDataUtil.getSlotDataBean(this.adData.responseEntity);
                // A missing slot, NaN or a value of 0 or less falls back to 30, for example 0
                // becomes 30.
                shakeThreshold = sd != null ? sd.shakeAcceleration : 0;
                shakeThreshold = Double.isNaN(shakeThreshold) ? 0d : shakeThreshold;
                shakeThreshold = shakeThreshold <= 0 ? THRESHOLD : shakeThreshold;
                sd = AdDataUtil.getSlotDataBean(this.adData.responseEntity);
                // The int cast truncates, for example 45.9 becomes 45; a value of 0 or less falls
                // back to 60.
                angleThreshold = sd != null ? (int) sd.shakeRotationAngle : 0;
                angleThreshold = Double.isNaN(angleThreshold) ? 0 : angleThreshold;
                angleThreshold = angleThreshold <= 0 ? ANGLE_THRESHOLD : angleThreshold;
                // Sensors are registered before the hint view exists, but events are ignored until
                // shakeView is set.
                registerSensors();

                /** 修改摇一摇Title的尺寸时，下面的标准宽高值必须同时修改 **/
                shakeView = LayoutInflater.from(this.container.getContext()).inflate(R.layout.feeds_shake_vertical_layout, (ViewGroup) this.container, false);
                // Posted so the container has been measured. With a 1080-px-wide screen and ratio
                // r, a container narrower than 1080 × r px gets no hint and reports
                // onContainerSmall.
                this.container.post(new Runnable() {
                    @Override
                    public void run() {
                        int w = SelfRenderView.this.container.getWidth();
                        Context context = SelfRenderView.this.container.getContext();
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        // 尺寸小于屏幕宽度的一定比例,则不展示摇一摇
                        if (w < dm.widthPixels * Constant.MIN_WIDTH_RATIO) {
                            if (listener != null) {
                                listener.onContainerSmall();
                            }
                            return;
                        }
                        // Only a ViewGroup container can hold the overlay.
                        if (SelfRenderView.this.container instanceof ViewGroup) {
                            AnimatorUtil.startShake(shakeView.findViewById(R.id.iv_shake));
                            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            ((ViewGroup) container).addView(shakeView, params);
                        }
                    }
                });
                // Base size in dp that the hint layout is scaled from.
                final int standardHeight = 65; // 标准高度65
                final int standardWidth = 120; // 标准宽度120
                if (shakeView != null) {
                    shakeView.post(new Runnable() {
                        @Override
                        public void run() {
                            /** 返回标准尺寸的摇一摇三种特殊情况的处理**/
                            /**
                             * 第一种： width大于0且height大于0
                             * 第二种： width大于0且height小于等于0
                             * 第三种： width小于等于0且height大于0
                             */
                            int standardHeightPx = DensityUtil.dpToPx(container.getContext(), standardHeight);
                            int standardWidthPx = DensityUtil.dpToPx(container.getContext(), standardWidth);
                            float scale;
                            // Scale cases worked through: width 60 and height 65 give min(60/120,
                            // 65/65) = 0.5; width 240 alone gives 2; height 130 alone gives 2.
                            if (shakeWidth > 0) {
                                if (shakeHeight > 0) {
                                    //宽和高都大于0
                                    scale = Math.min((float) DensityUtil.dpToPx(container.getContext(), shakeWidth) / standardWidthPx,
                                            (float) DensityUtil.dpToPx(container.getContext(), shakeHeight) / standardHeightPx);
                                    if (scale > 0f) {
                                        shakeView.setScaleX(scale);
                                        shakeView.setScaleY(scale);
                                    }
                                    return;
                                }
                                scale = (float) DensityUtil.dpToPx(container.getContext(), shakeWidth) / standardWidthPx;
                                if (scale > 0f) {
                                    shakeView.setScaleX(scale);
                                    shakeView.setScaleY(scale);
                                }
                                return;
                            }
                            if (shakeHeight > 0) {
                                scale = (float) DensityUtil.dpToPx(container.getContext(), shakeHeight) / standardHeightPx;
                                if (scale > 0f) {
                                    shakeView.setScaleX(scale);
                                    shakeView.setScaleY(scale);
                                }
                                return;
                            }
                            // With no size given, it uses half the container in pixels and
                            // overwrites the fields with those pixel values. For example, a
                            // 1000×400 px container at density 2 gives min(500/240, 200/130) ≈
                            // 1.54.
                            SelfRenderView.this.shakeWidth = container.getWidth() / 2;
                            SelfRenderView.this.shakeHeight = container.getHeight() / 2;
                            scale = Math.min((float) SelfRenderView.this.shakeWidth / standardWidthPx, (float) SelfRenderView.this.shakeHeight / standardHeightPx);
                            if (scale > 0f) {
                                shakeView.setScaleX(scale);
                                shakeView.setScaleY(scale);
                            }
                        }
                    });
                }
                // After 3 seconds the hint is removed and shakeView is set to null, and the null
                // also stops shake detection because onSensorChanged requires shakeView.
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        if (container instanceof ViewGroup) {
                            // 3秒后将摇一摇布局从容器中移除
                            ((ViewGroup) SelfRenderView.this.container).removeView(shakeView);
                            shakeView = null;
                        }
                        // 只用检查一次时间
                        SelfRenderView.this.container.removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                };
                this.container.postDelayed(timeoutTask, 3000);
            }
            // Each click view forwards to listener.onClick.
            for (View view : (ArrayList<View>) this.clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
            }
            // Saves down and up coordinates for click reporting. Returning false leaves the touch
            // unconsumed, so click listeners still fire.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onTouchDown((int) motionEvent.getX(), (int) motionEvent.getY());
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (listener != null) {
                            listener.onTouchUp((int) motionEvent.getX(), (int) motionEvent.getY());
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderView", e);
        }
    }

    /**
     * Cancels the pending hint removal, removes the hint, unregisters the sensors, then marks the
     * view destroyed and drops its references.
     */
    public void release() {
        try {
            if (timeoutTask != null && container != null) {
                container.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            if (shakeView != null && shakeView.getParent() != null) {
                ((ViewGroup) container).removeView(shakeView);
                shakeView = null;
            }
            unregisterSensors();
            destroyed = true;
            container = null;
            clickViews = null;
            adData = null;
            listener = null;
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderView", e);
        }
    }

    /**
     * 注册传感器
     */
    public void registerSensors() {
        // Resets the baseline and the crossing time so a new registration starts detection from
        // scratch; angleX/Y/Z and lastGyroTime keep their values.
        try {
            lastAngles[0] = 0;
            lastAngles[1] = 0;
            lastAngles[2] = 0;
            lastShakeTime = 0;
            // 获取 SensorManager 实例
            sensorManager = (SensorManager) container.getContext().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // 获取加速度传感器和陀螺仪传感器
                Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                // 注册传感器
                if (accelerometer != null) {
                    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                }
                if (gyroscope != null) {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderView", e);
            ALog.e("ADVISTA", "Error registering sensor", e);
        }
    }

    public void resumeAd() {
        ALog.d("ADVISTA", "SelfRenderView resumeAd");
        active = true;
        // After release adData is null, so this guard also protects the reads below.
        if (!destroyed) {
            BidResponseEntity.SlotDataBean sd = AdDataUtil.getSlotDataBean(adData.responseEntity);
            // useDefaultShakeParams replaces the slot thresholds with the defaults and clears
            // detection state.
            if (sd != null ? sd.useDefaultShakeParams : false) {
                shakeThreshold = THRESHOLD;
                shakeIntervalMs = TIME_THRESHOLD;
                angleThreshold = ANGLE_THRESHOLD;
                lastAngles[0] = 0;
                lastAngles[1] = 0;
                lastAngles[2] = 0;
                lastShakeTime = 0;
            }
            sd = AdDataUtil.getSlotDataBean(adData.responseEntity);
            int shakeType = sd != null ? sd.shakeType : 0;
            if (shakeType == AdsTemplate.ShakeType.SHAKE.getValue() && loadParams.isShakeButton) {
                registerSensors();
            }
        }
    }

    /**
     * 释放传感器
     */
    public void unregisterSensors() {
        try {
            // 停止监听传感器事件
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderView", e);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Ignores events while paused, after the hint is gone, or when the container is not mostly
        // visible.
        if (!active || shakeView == null || !ViewVisibilityChecker.isMostlyVisible(container)) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 获取加速度传感器数据
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // 判断加速度是否超过阈值
            if (Math.abs(x) > shakeThreshold || Math.abs(y) > shakeThreshold || Math.abs(z) > shakeThreshold) {
                long currentTime = System.currentTimeMillis();
                // Crossings at 0 ms and 800 ms do nothing with a 1000 ms interval, while a
                // crossing at 1100 ms fires.
                if (lastShakeTime == 0) {
                    lastShakeTime = currentTime;
                } else {
                    if (currentTime - lastShakeTime > shakeIntervalMs) {
                        lastShakeTime = currentTime;
                        // Unregisters before notifying so one shake fires once; resumeAd registers
                        // the sensors again.
                        unregisterSensors();
                        // 摇一摇事件
                        if (listener != null) {
                            listener.onShake();
                        }
                    }
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // 获取陀螺仪数据
            float[] values = event.values;
            // 计算变化角度
            if (0 != lastGyroTime) {
                // Nanoseconds to seconds; rate times dT gives radians, for example 2 rad/s over
                // 0.02 s adds 0.04 rad.
                final float dT = (event.timestamp - lastGyroTime) * (1.0f / 1000000000.0f);
                angleX += values[0] * dT;
                angleY += values[1] * dT;
                angleZ += values[2] * dT;
                float anglex = (float) Math.toDegrees(angleX);
                float angley = (float) Math.toDegrees(angleY);
                float anglez = (float) Math.toDegrees(angleZ);
                // Compares with the previous sample only, so a single step between samples must
                // exceed angleThreshold, for example 60 degrees.
                if (lastAngles[0] != 0 || lastAngles[1] != 0 || lastAngles[2] != 0) {
                    if (Math.abs(anglex - lastAngles[0]) > angleThreshold ||
                            Math.abs(angley - lastAngles[1]) > angleThreshold ||
                            Math.abs(anglez - lastAngles[2]) > angleThreshold) {
                        long currentTime = System.currentTimeMillis();
                        if (lastShakeTime == 0) {
                            lastShakeTime = currentTime;
                        } else {
                            if (currentTime - lastShakeTime > shakeIntervalMs) {
                                lastShakeTime = currentTime;
                                unregisterSensors();
                                // 摇一摇事件
                                if (listener != null) {
                                    listener.onShake();
                                }
                            }
                        }
                    }
                }
                lastAngles[0] = anglex;
                lastAngles[1] = angley;
                lastAngles[2] = anglez;
            }
            // The first gyroscope event only records its timestamp, and integration starts with
            // the next one.
            lastGyroTime = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 传感器精度改变时调用
    }
}
