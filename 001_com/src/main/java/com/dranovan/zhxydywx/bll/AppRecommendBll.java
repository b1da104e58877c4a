/*
 * Thin wrapper that forwards reading and updating a stored boolean show flag to AppRecommenddbDal.
 * The DAL is built once from the given context in the constructor and reused for every call.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.zhxydywx.dbdal.AppRecommenddbDal;

public class AppRecommendBll {
    private Context myactivity;
    private AppRecommenddbDal appRecommenddbDal;

    public AppRecommendBll(Context _myactivity) {
        this.myactivity = _myactivity;
        this.appRecommenddbDal = new AppRecommenddbDal(_myactivity);
    }

    public boolean getAppRecommendShow() {
        return this.appRecommenddbDal.getAppRecommendShow();
    }

    public void updateAppRecommendShow(boolean isShow) {
        this.appRecommenddbDal.updateAppRecommendShow(isShow);
    }

}
