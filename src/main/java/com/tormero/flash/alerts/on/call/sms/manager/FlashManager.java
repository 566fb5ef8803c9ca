package com.tormero.flash.alerts.on.call.sms.manager;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import common.Moreapp.adapter.config.AppApplication;
import common.Moreapp.manager.Logging;

/**
 * Flashes the camera's torch: on for onLength ms, off for offLength ms, either until stop() when
 * loop is true or for the given number of times. Run it on a thread of its own; it counts as
 * running from getInstance until stop() or until its flashes are done.
 */
public class FlashManager implements Runnable {
    private final int mOnLength;
    private final int mOffLength;
    private final int mTimes;
    private final boolean mLoop;
    private volatile boolean mRunning = true;
    private Thread mThread;

    private FlashManager(int onLength, int offLength, int times, boolean loop) {
        mOnLength = onLength;
        mOffLength = offLength;
        mTimes = times;
        mLoop = loop;
    }

    /**
     * Each call gives a new flasher, so two alerts never share one.
     */
    public static FlashManager getInstance(int onLength, int offLength, int times, boolean loop) {
        return new FlashManager(onLength, offLength, times, loop);
    }

    @Override
    public void run() {
        mThread = Thread.currentThread();
        try {
            for (int i = 0; mRunning && (mLoop || i < mTimes); i++) {
                setTorch(true);
                Thread.sleep(mOnLength);
                setTorch(false);
                Thread.sleep(mOffLength);
            }
        } catch (InterruptedException e) {
            Logging.d("FlashManager stopped");
        } finally {
            mRunning = false;
            turnOffFlash();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Ends the flashing at once, also in the middle of an on or off length.
     */
    public void stop() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    public void turnOffFlash() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        Context context = AppApplication.getAppContext();
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length > 0) {
                cameraManager.setTorchMode(ids[0], on);
            }
        } catch (Exception e) {
            Logging.d("FlashManager torch error->" + e.getMessage());
        }
    }
}
