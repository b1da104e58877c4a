/*
 * Synchronises a two-level application catalogue from an HTTP service into local database tables,
 * and reads it back. getInfoByHttp fetches JSON using the identity and token held in the
 * application context, hashes it, and compares that hash with the MD5 stored in the latest type
 * "1" log. Only when the hash differs does it parse the JSON into first- and second-level domain
 * objects and hand them to the table DALs; it then logs the hash and time. The other methods each
 * build a fresh DAL from the stored context and delegate one query or update to it.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.dbdal.AppType1dbDal;
import com.dranovan.zhxydywx.dbdal.AppType2dbDal;
import com.dranovan.zhxydywx.dbdal.AppTypeLogdbDal;
import com.dranovan.zhxydywx.domain.AppType1Domain;
import com.dranovan.zhxydywx.domain.AppType2Domain;
import com.dranovan.zhxydywx.domain.AppTypeLogDomain;
import com.dranovan.zhxydywx.httpdal.AppHttpDal;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppTypeBll {
    /**
     * Context used to construct every DAL and, in getInfoByHttp, to reach the application context
     * and resources.
     */
    private Context myactivity;

    public AppTypeBll(Context _myactivity) {
        this.myactivity = _myactivity;
    }

    /**
     * 修改应用图标
     */
    public void updataAppType2Icon(String id, byte[] icon) {
        // A new DAL is built on each call; nothing is cached between calls.
        AppType2dbDal apptye2Dal = new AppType2dbDal(this.myactivity);
        apptye2Dal.updateIcon(id, icon);
    }

    /**
     * 修改应用快捷标志
     */
    public void updataAppType2ShortcutFlag(String id, String shortcutFlag) {
        AppType2dbDal apptye2Dal = new AppType2dbDal(this.myactivity);
        apptye2Dal.updateShortcutFlag(id, shortcutFlag);
    }

    /**
     * 通过HTTP接口获得应用的json，解析成对象插入到数据库
     */
    public boolean getInfoByHttp() {
        try {
            // Hash of the last accepted payload, read from the latest type "1" log; it stays empty
            // if there is no such log.
            String strLastMd5data = "";
            AppTypeLogdbDal appTypeLogdbDal = new AppTypeLogdbDal(myactivity);
            AppTypeLogDomain appTypeLogDomain = appTypeLogdbDal.getMyAppLog("1");
            if (appTypeLogDomain != null) {
                strLastMd5data = appTypeLogDomain.getMd5data();
            }
            DcAndroidContext dcAndroidContext = (DcAndroidContext) this.myactivity.getApplicationContext();
            // A null parameter makes toString throw, and the outer catch turns that into false.
            String userid = dcAndroidContext.getParam("identityId").toString();
            String access_token = dcAndroidContext.getParam("access_token").toString();
            AppHttpDal apphttpdal = new AppHttpDal();
            String strJosn = apphttpdal.getAppTypeInfo(userid, access_token);

            // A null response skips all work and returns false without writing a log entry.
            if (strJosn != null) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setLenient(false);// 这个方法的作用表示禁止使用非格式化的时间
                // One timestamp string is shared by both table writes and the log entry, so every
                // row of a sync carries the same creation time.
                String stradddate = df.format(Calendar.getInstance().getTime());
                boolean isget = false;
                // For an unchanged payload, parsing and table writes are skipped but isget is
                // still set, so a log entry is written with the same hash and the new time.
                if (!strLastMd5data.equals(MD5Generator.generateMD5(strJosn))) {
                    // 获取默认图片
                    Bitmap bmp = BitmapFactory.decodeResource(
                            myactivity.getResources(), R.drawable.app_def);
                    // The app_def drawable, encoded as PNG bytes, is passed to both table writes
                    // as their icon data.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    JSONArray jarray;
                    ArrayList<AppType1Domain> apptype1domainlist = null;
                    ArrayList<AppType2Domain> apptype2domainlist = null;
                    try {
                        jarray = new JSONArray(strJosn);
                        // The lists are created only after the JSON array parses, so a malformed
                        // payload leaves them null.
                        apptype1domainlist = new ArrayList<AppType1Domain>();
                        apptype2domainlist = new ArrayList<AppType2Domain>();
                        for (int i = 0; i < jarray.length(); i++) {
                            // Each element is a first-level item whose appList holds its
                            // second-level apps; a missing key throws and aborts the whole parse.
                            JSONObject object = new JSONObject(jarray.getString(i));
                            AppType1Domain apptype1domain = new AppType1Domain();
                            apptype1domain.setId(object.getString("id"));
                            apptype1domain.setName(object.getString("name"));
                            apptype1domain.setSort(object.getInt("sort"));
                            apptype1domain.setImgPath(object.getString("imgPath"));
                            // The icon type starts as "0" with no icon data; updataAppType2Icon is
                            // the method here that writes icon bytes.
                            apptype1domain.setIcontype("0");
                            apptype1domain.setIcondata(null);
                            JSONArray jarray2 = new JSONArray(
                                    object.getString("appList"));
                            for (int j = 0; j < jarray2.length(); j++) {
                                JSONObject object2 = new JSONObject(
                                        jarray2.getString(j));
                                AppType2Domain apptype2domain = new AppType2Domain();
                                // Each child record carries its parent's id as appType1Id.
                                apptype2domain.setAppType1Id(apptype1domain
                                        .getId());
                                apptype2domain.setId(object2.getString("id"));
                                apptype2domain
                                        .setName(object2.getString("name"));
                                apptype2domain.setSort(object2.getInt("sort"));
                                apptype2domain.setImgPath(object2
                                        .getString("imgPath"));
                                apptype2domain.setNote("");
                                // Android's org.json returns the text "null" for a JSON null, so
                                // such a remark keeps the empty note.
                                if (!object2.getString("remark").equals("null")) {
                                    apptype2domain.setNote(object2
                                            .getString("remark"));
                                }

                                apptype2domain.setIcontype("0");
                                apptype2domain.setIcondata(null);
                                apptype2domain.setType(object2
                                        .getString("type"));
                                apptype2domain.setClassName(object2
                                        .getString("className"));
                                apptype2domain.setPackageName(object2
                                        .getString("packageName"));
                                apptype2domain.setParams(object2
                                        .getString("params"));
                                apptype2domain.setUrl(object2.getString("url"));

                                apptype2domain.setCode(object2.getString("code"));
                                apptype2domain.setPlatformId(object2.getString("platformId"));
                                apptype2domain.setRecommend(object2.getString("recommendFlag"));
                                // Only the server codes "8501" and "8502" set the server shortcut
                                // flag to "1"; any other value, for example "8503", gives "0".
                                if (object2.getString("shortcutFlag").equals("8501") || object2.getString("shortcutFlag").equals("8502")) {
                                    // 设置快捷应用
                                    apptype2domain.setServershortcutFlag("1");
                                } else {
                                    // 设置不是快捷应用
                                    apptype2domain.setServershortcutFlag("0");
                                }

                                apptype2domainlist.add(apptype2domain);
                            }
                            // apptype2domainlist is created once, before the outer loop, so it
                            // gathers the apps of every first-level item, and that same list
                            // object is set on each one.
                            apptype1domain.setApptype2domainlist(apptype2domainlist);
                            apptype1domainlist.add(apptype1domain);
                        }
                    } catch (Exception e) {
                        // Any parse error discards both lists, so no table is written, isget stays
                        // false, and the method returns false without a log entry.
                        apptype1domainlist = null;
                        apptype2domainlist = null;
                    }
                    // 当一级二级菜单数据为空时，不进行覆盖操作
                    if (apptype1domainlist != null && apptype2domainlist != null) {
                        AppType1dbDal apptype1dbdal = new AppType1dbDal(this.myactivity);
                        // First-level rows are written before second-level rows, both with the
                        // same timestamp and the same default icon bytes.
                        apptype1dbdal.addAppData(apptype1domainlist, stradddate, baos.toByteArray());
                        AppType2dbDal apptype2dbdal = new AppType2dbDal(this.myactivity);
                        apptype2dbdal.addAppData(apptype2domainlist, stradddate, baos.toByteArray());
                        isget = true;
                    }
                } else {
                    isget = true;
                }
                if (isget) {
                    // The entry records the hash and time under type "1", which is the type read
                    // back at the start of this method and in getAppLogCreateTime.
                    AppTypeLogDomain appTypeLogDomain1 = new AppTypeLogDomain();
                    appTypeLogDomain1.setCreatetime(stradddate);
                    appTypeLogDomain1.setMd5data(MD5Generator.generateMD5(strJosn));
                    appTypeLogDomain1.setMyuserid(userid);
                    appTypeLogDomain1.setType("1");
                    appTypeLogdbDal.addAppLog(appTypeLogDomain1);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将数据库中的一级应用取出放在集合中
     */
    public ArrayList<AppType1Domain> GetAppType1DataByDB() {
        AppType1dbDal apptype1dbdal = new AppType1dbDal(myactivity);
        return apptype1dbdal.GetAllAppData();
    }

    /**
     * 将数据库中的二级应用取出放在集合中
     */
    public ArrayList<AppType2Domain> GetAppType2DataByDB(String appType1Id) {
        AppType2dbDal apptype2dbdal = new AppType2dbDal(myactivity);
        return apptype2dbdal.GetAppType2Data(appType1Id);
    }

    /**
     * 获取快捷应用集合
     */
    public ArrayList<AppType2Domain> getAppType2ShortcutFlagDataOrderyCTime() {
        AppType2dbDal apptype2dbdal = new AppType2dbDal(myactivity);
        return apptype2dbdal.getAppType2ShortcutFlagDataOrderyCTime();
    }


    /**
     * 将数据库中的二级推荐应用取出放在集合中
     */
    public ArrayList<AppType2Domain> GetAppType2DataByDBRecommend() {
        AppType2dbDal apptype2dbdal = new AppType2dbDal(myactivity);
        return apptype2dbdal.GetAppType2DataByRecommend();
    }

    /**
     * 按快捷标志将数据库中的二级应用取出放在集合中
     */
    public ArrayList<AppType2Domain> GetAppType2DataByDBShortcutFlag(String shortcutFlag) {
        AppType2dbDal apptype2dbdal = new AppType2dbDal(myactivity);
        return apptype2dbdal.GetAppType2DataByShortcutFlag(shortcutFlag);
    }


    /**
     * 更改应用点击量
     */
    public void updateAppType2Click(String id) {
        AppType2dbDal apptype2dbdal = new AppType2dbDal(myactivity);
        apptype2dbdal.updateClick(id);
    }

    /**
     * 通过ID查询单个二级菜单信息
     */
    public AppType2Domain GetAppType2DataByID(String id) {
        AppType2dbDal apptype2dbdal = new AppType2dbDal(myactivity);
        return apptype2dbdal.GetAppType2DataByID(id);
    }

    /**
     * 获取最新的一级应用创建时间
     */
    public String getTop1AppTypeCreateTime(String myuserid) {
        // The time comes back as the text the DAL returns, unlike getAppLogCreateTime, which
        // returns a parsed Date.
        AppType1dbDal apptype1dbdal = new AppType1dbDal(myactivity);
        return apptype1dbdal.getTop1AppTypeCreateTime(myuserid);
    }

    /**
     * 获取APP日志最新的创建时间
     */
    public Date getAppLogCreateTime() {
        try {
            AppTypeLogdbDal appTypeLogdbDal = new AppTypeLogdbDal(myactivity);
            AppTypeLogDomain appTypeLogDomain = appTypeLogdbDal.getMyAppLog("1");
            if (appTypeLogDomain != null) {
                // The stored time is parsed with the same pattern used to format it in
                // getInfoByHttp, so a value written there reads back as the matching Date.
                return DcDateUtils.toDate(appTypeLogDomain.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
            }
        } catch (Exception e) {

        }
        // Null means there is no type "1" log or its time failed to parse; the exception is
        // swallowed.
        return null;
    }
}
