/*
 * Android Application subclass that, in onCreate, publishes itself as a static singleton, relaxes
 * the VM StrictMode policy, registers a crash handler and initialises the Universal Image Loader
 * singleton. It also offers a key-value map for sharing objects across the app and keeps a static
 * XMPP connection field. getInstance returns null until the system has called onCreate.
 */
package com.dranovan.android.base;

import android.app.Application;
import android.os.Environment;
import android.os.StrictMode;

import com.dranovan.android.base.handler.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 包名:com.dranovan.android.base
 * 文件名:DcAndroidContext.java
 */
public class DcAndroidContext extends Application {




    /**
     * Backed by a plain HashMap, so access is not synchronized. A missing key reads as null, and
     * setting an existing key replaces its value.
     */
    private Map<String,Object> context = new HashMap<String,Object>();

    public Object getParam(String key){
        return context.get(key);
    }

    public void setParam(String key,Object value){
        context.put(key,value);
    }

    public void removeParam(String key){
        context.remove(key);
    }

    /**
     * Computed when the Application object is constructed, from the root of primary external
     * storage. The field is public and can be reassigned.
     */
    public String Images_DIR = Environment.getExternalStorageDirectory().getPath()+"/zhxy/imageloader/Cache";
    /**
     * Static and never assigned in this class, so it stays null until other code sets it.
     */
    public static XMPPConnection xmppConnection;
    /**
     * 应用上下文
     */
    private static DcAndroidContext instance;

    public static DcAndroidContext getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        // 程序创建的时候执行
        super.onCreate();
        // 允许把file://路径交给相机和安装程序（targetSdk 24起系统默认禁止）
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Set before the crash handler and image loader are initialised, so code they run can
        // already call getInstance.
        instance = this;

        /********  捕获错误　处理    ********/
        // 获取本异常处理传递的实例
        CrashHandler  handler=CrashHandler.getInstance();
        //注册异常处理实例
        handler.init(getApplicationContext());

        /****************** image loader init ********************/

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .memoryCacheExtraOptions(480, 800)
                // 线程池内加载的数量
                .threadPoolSize(5)
                // 线程优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                // You can pass your own memory cache implementation你可以通过自己的内存缓存实现
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                // 内存缓存的最大值
                .memoryCacheSize(5 * 1024 * 1024)
                // 硬盘缓存50MB
                .discCacheSize(50 * 1024 * 1024)
                // 将保存的时候的URI名称用MD5 加密
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(2000)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5*1000, 30*1000))
                .writeDebugLogs()
                .build();

        // Must run before ImageLoader is used anywhere else in the app. The configuration above
        // uses five threads at priority 3 (NORM_PRIORITY 5 minus 2), newest-first task order, and
        // one decoded size per image in memory. On disk it allows 50 MB and 2000 files with MD5
        // file names. Downloads use a 5 s connect timeout and a 30 s read timeout.
        ImageLoader.getInstance().init(config);

    }


}
