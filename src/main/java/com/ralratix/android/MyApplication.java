/*
 * Sets up process-wide services when the app process starts. It builds the single Retrofit-backed
 * Engine that activities and fragments reach through getInstance().getEngine(), then initializes
 * Fresco, JPush and the WeChat API. Both the static instance and the engine are assigned only in
 * onCreate, so callers see null until it has run.
 */
package com.ralratix.android;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralratix.android.engine.Engine;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {
    private static MyApplication sInstance;
    private Engine mEngine;

    @Override
    public void onCreate() {
        new RudenessScreenHelper(this, 1242).activate();
        super.onCreate();
        sInstance = this;

        // The base URL comes from the shop.url system property when it is set, otherwise from the
        // fixed default. Relative paths declared in Engine resolve against it.
        mEngine = new Retrofit.Builder()
            .baseUrl(System.getProperty("shop.url", "https://www.example-shop.example/"))	//添加Url字符串
            .addConverterFactory(GsonConverterFactory.create())	//添加Json解析
            .build()
            .create(Engine.class);		//创建api接口

        Log.i("fff", "onCreate: ");
        Fresco.initialize(this);
        JPushInterface.init(this);
        final IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    public Engine getEngine() {
        return mEngine;
    }
}
