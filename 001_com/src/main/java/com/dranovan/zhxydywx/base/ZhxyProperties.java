/*
 * Saves login and session values to a private properties file in the app's internal storage and
 * moves them between that file and the parameter map on the DcAndroidContext application object.
 * readRemember and writeRemember handle one key at a time. writeLoginRemember copies a fixed set
 * of application parameters into the file, and reLoadLogin copies the same set back so the
 * in-memory parameters can be rebuilt from disk. Every write first loads the existing file and
 * then rewrites all of it, so keys a call does not touch are kept. Property keys and parameter
 * names differ (REM_TRUENAME pairs with "name", REM_CURRENTTIME with "expires_in"), and both copy
 * methods must keep the same pairs.
 */
package com.dranovan.zhxydywx.base;

import android.content.Context;
import android.util.Log;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * Only static members; the REM_ strings are the keys stored inside REM_FILENAME and are read at
 * every call.
 */
public class ZhxyProperties {
    
    /**
     * 文件名称【备份本地已登录用户的信息】
     */
    public static String REM_FILENAME = "zhxy.properties";
    
    /**
     * 用户名
     */
    public static String REM_USERNAME = "remember.username";  

    /**
     * 用户密码
     */
    public static String REM_PASSWORD = "remember.password";
    
    /**
     * 用户身份ID
     */
    public static String REM_UID = "remember.identityId";
    
    /**
     * 上次更新时间 
     */
    public static String REM_UPDATEVERSION_TIME = "remember.updateversiontime";
    
    /**
     * 用户登录access_token
     */
    public static String REM_ACCESSTOKEN = "remember.access_token";
    
    /**
     * access_token有效期
     */
    public static String REM_CURRENTTIME = "remember.currenttime";
    
    /**
     * 登录时间 
     */
    public static String REM_LOGINTIME = "remember.logintime";
    
    /**
     * 用户身份列表
     */
    public static String REM_USERIDENTITYLIST = "remember.userclientidentity";
    
    /**
     * 用户类型 
     */
    public static String REM_USERTYPE = "remember.userType";
    
    /**
     * 区域code 
     */
    public static String REM_AREACODE = "remember.areacode";
    
    /**
     * 用户ID
     */
    public static String REM_USERID = "remember.userId";
    /**
     * 用户真实姓名
     */
    public static String REM_TRUENAME = "remember.truename";
    
    /**
     * 用户学校或单位名称 
     */
    public static String REM_ORGNAME = "remember.orgname";
    
    /**
     * 用户手机号
     */
    public static String REM_USERMOBILE = "remember.usermobile";
    
    
    /**
     * 读取配置文件
     * @param context 应用程序上下文
     */
    public static String readRemember(Context context, String ppname)
    {
        Properties pp = new Properties();
        // The two empty results mean different things. When the file is missing or unreadable, the
        // IOException skips getProperty and "" is returned; when the file loads but the key is
        // absent, getProperty returns null.
        String value = "";
        try
        {
            InputStream is = context.openFileInput(REM_FILENAME);
            pp.load(is);
            value = pp.getProperty(ppname);
        }
        catch (IOException e)
        {
        }
        return value;
    }
    
    /**
     * 写入配置文件
     * @param context           上下文
     * @param ppname            参数名称
     * @param ppvalue           参数值
     */
    public static void writeRemember(Context context, String ppname, String ppvalue)
    {
        Properties pp = new Properties();
        try
        {
            // A missing file throws FileNotFoundException, which is an IOException; pp then stays
            // empty, so the first write creates a file holding only this key.
            InputStream is = context.openFileInput(REM_FILENAME);//判断文件是否存在
            pp.load(is);
        }
        catch (IOException e)
        {
        }
        // Properties is a Hashtable, so a null ppname or ppvalue throws NullPointerException here,
        // outside both try blocks.
        pp.setProperty(ppname, ppvalue);
        try
        {
            // MODE_PRIVATE replaces the file's contents, which is why every earlier key was loaded
            // into pp first. store also writes a comment and timestamp header, which load skips.
            FileOutputStream out = context.openFileOutput(REM_FILENAME, Context.MODE_PRIVATE);
            pp.store(out, "");
        }
        catch (Exception e)
        {
            // A failed write is only logged at debug level; the caller gets no signal.
            Log.d("记录remember信息出错", e.toString());
        }
    }
    
    /**
     * 重新加载系统内存数据
     * @param context
     */
    public static void reLoadLogin(Context context){
        Properties pp = new Properties();
        try
        {
            // When the file is missing, pp stays empty, every check below fails, and the
            // application parameters are left as they were.
            InputStream is = context.openFileInput(REM_FILENAME);//判断文件是否存在
            pp.load(is);
        }
        catch (IOException e)
        {
        }
        DcAndroidContext acontext = (DcAndroidContext) context.getApplicationContext();
        Object username  = pp.get(REM_USERNAME);
        // A key absent from the file leaves its parameter unchanged rather than clearing it, so
        // older in-memory values survive a reload.
        if(username!=null){
            acontext.setParam("userName", username.toString());
        }
        
        Object password = pp.get(REM_PASSWORD);
        if(password!=null){
            acontext.setParam("userPwd",password.toString());
        }
        
        Object utid = pp.get(REM_UID);
        if(utid!=null){
            acontext.setParam("identityId", utid.toString());
        }
        
        Object accesstoken = pp.get(REM_ACCESSTOKEN);
        if(accesstoken!=null){
            acontext.setParam("access_token", accesstoken.toString());
        }
        
        Object currenttime = pp.get(REM_CURRENTTIME);
        if(currenttime!=null){
            // Every value is restored as a String, whatever type the parameter held when it was
            // saved; logintime below is the only one converted back.
            acontext.setParam("expires_in", currenttime.toString());
        }
        
        Object logintime = pp.get(REM_LOGINTIME);
        if(logintime!=null){
            // Both this method and writeLoginRemember use the yyyy-MM-dd HH:mm:ss pattern, and the
            // two must stay identical for the saved text to parse back into a Date.
            acontext.setParam("logintime", DcDateUtils.toDate(logintime.toString(), "yyyy-MM-dd HH:mm:ss"));
        }
        
        Object responselist = pp.get(ZhxyProperties.REM_USERIDENTITYLIST); 
        if(responselist!=null){
            acontext.setParam("userclientidentity", responselist.toString());
        }
        
        Object userType = pp.get(ZhxyProperties.REM_USERTYPE); 
        if(userType!=null){
            acontext.setParam("userType", userType.toString());
        }
        
        Object areacode = pp.get(ZhxyProperties.REM_AREACODE); 
        if(areacode!=null){
            acontext.setParam("areaCode", areacode.toString());
        }
        
        Object userid = pp.get(ZhxyProperties.REM_USERID); 
        if(userid!=null){
            acontext.setParam("userId", userid.toString());
        }
        
        Object truename = pp.get(ZhxyProperties.REM_TRUENAME); 
        if(truename!=null){
            acontext.setParam("name", truename.toString());
        }
        
        Object orgname = pp.get(ZhxyProperties.REM_ORGNAME); 
        if(orgname!=null){
            acontext.setParam("orgName", orgname.toString());
        }
        
        Object usermobile = pp.get(ZhxyProperties.REM_USERMOBILE); 
        if(usermobile!=null){
            acontext.setParam("mobile", usermobile.toString());
        }
        
        
        Log.e("zhxy.ZhxyProperties", "已重新加载内存数据");
    }
    
    /**
     * 写入登陆后的数据
     * @param context           上下文
     */
    public static void writeLoginRemember(Context context)
    {
        Properties pp = new Properties();
        try
        {
            InputStream is = context.openFileInput(REM_FILENAME);//判断文件是否存在
            pp.load(is);
        }
        catch (IOException e)
        {
        }
        DcAndroidContext acontext = (DcAndroidContext) context.getApplicationContext();
        // Only non-null parameters are written. Because the file was loaded first, a parameter
        // that is now null keeps its previously saved value in the file.
        Object username  = acontext.getParam("userName");
        if(username!=null){
            pp.setProperty(REM_USERNAME, username.toString());
        }
        
        Object password  = acontext.getParam("userPwd");
        if(password!=null){
            pp.setProperty(REM_PASSWORD, password.toString());
        }
        
        Object utid = acontext.getParam("identityId");
        if(utid!=null){
            pp.setProperty(REM_UID, utid.toString());
        }
        
        Object accesstoken = acontext.getParam("access_token");
        if(accesstoken!=null){
            pp.setProperty(REM_ACCESSTOKEN, accesstoken.toString());
        }
        
        Object currenttime = acontext.getParam("expires_in");
        if(currenttime!=null){
            pp.setProperty(REM_CURRENTTIME, currenttime.toString());
        }
        
        Object logintime = acontext.getParam("logintime");
        if(logintime!=null){
            // logintime must be a Date. The cast is outside any try block, so another type throws
            // ClassCastException and the file is not written at all.
            pp.setProperty(REM_LOGINTIME, DcDateUtils.toString((Date)logintime, "yyyy-MM-dd HH:mm:ss").toString());
        }
        
        Object responselist = acontext.getParam("userclientidentity");
        if(responselist!=null){
            pp.setProperty(REM_USERIDENTITYLIST, responselist.toString());
        }
        
        Object userType = acontext.getParam("userType");
        if(userType!=null){
            pp.setProperty(REM_USERTYPE, userType.toString());
        }
        
        Object areacode = acontext.getParam("areaCode");
        if(areacode!=null){
            pp.setProperty(REM_AREACODE, areacode.toString());
        }
        
        Object userid = acontext.getParam("userId");
        if(userid!=null){
            pp.setProperty(REM_USERID, userid.toString());
        }
        
        Object truename = acontext.getParam("name");
        if(truename!=null){
            pp.setProperty(REM_TRUENAME, truename.toString());
        }
        
        Object orgname = acontext.getParam("orgName");
        if(orgname!=null){
            pp.setProperty(REM_ORGNAME, orgname.toString());
        }
        
        Object usermobile = acontext.getParam("mobile");
        if(usermobile!=null){
            pp.setProperty(REM_USERMOBILE, usermobile.toString());
        }
        
        
        try
        {
            // The whole file is rewritten with the merged properties, so values saved by
            // writeRemember under other keys are kept.
            FileOutputStream out = context.openFileOutput(REM_FILENAME, Context.MODE_PRIVATE);
            pp.store(out, "");
        }
        catch (Exception e)
        {
            Log.d("记录remember信息出错", e.toString());
        }
    }
    
    

}
