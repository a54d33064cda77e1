/*
 * Application subclass that stores itself as a static singleton. When the process starts it sets
 * up the QR-scan library, the Bluetooth library's context and the image picker's Glide loader. It
 * then supplies BaseFrameworkInit to the base framework.
 */
package com.alroren.lockmanager.views.activity;

import com.alroren.lockmanager.common.GlideImageLoader;
import com.inuker.bluetooth.library.BluetoothContext;
import com.lzy.imagepicker.ImagePicker;
import com.turing.framework.base.BaseApplication;
import com.turing.framework.base.IBaseRequirement;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.Serializable;

public class MyApplication extends BaseApplication implements Serializable{

    private static final long serialVersionUID = 1L;//用于序列化和反序列化时的验证
    /**
     * Null until onCreate runs; getInstance returns whatever is stored here.
     */
    private static MyApplication mInstance;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so code run by the base class at startup can already
        // reach getInstance.
        mInstance = this;
        super.onCreate();
        // 初始化二维码扫描库
        ZXingLibrary.initDisplayOpinion(this);
        //初始化蓝牙库
        mInstance=this;
        BluetoothContext.set(this);

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public IBaseRequirement getBaseRequirement() {
        // Returns a new BaseFrameworkInit on every call.
        return new BaseFrameworkInit();
    }

}
