/*
 * Reads the city_list.txt asset, parses it with Gson into a CityInfoModel, and keeps it in one
 * lazily created shared loader. getCityInfo is synchronized, so concurrent first calls parse only
 * once. A result is cached only when error is 0 and the list is non-empty. A failed read, a parse
 * exception or an empty list leaves null, and the next call tries again.
 */
package com.syletro.smarttianyu.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.model.CityInfoModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CityListLoader {

    private CityInfoModel cityInfo;

    public static CityListLoader getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public synchronized CityInfoModel getCityInfo(){
        if(cityInfo == null){
            String content = readAssetText("city_list.txt");
            if(!TextUtils.isEmpty(content)){
                try {
                    Gson gson = new Gson();
                    CityInfoModel info = gson.fromJson(content, CityInfoModel.class);
                    if(info != null && info.error == 0 && info.data != null && info.data.lists != null && info.data.lists.size() > 0){
                        cityInfo = info;
                    }
                }catch (Exception ex){
                    ex.toString();
                }
            }
        }

        return cityInfo;
    }

    public static class InstanceHolder{
        /**
         * Created when the holder class is first initialized, which getInstance triggers.
         */
        public static CityListLoader INSTANCE = new CityListLoader();
    }

    /**
     * Lines are joined without their line breaks, which JSON parsing tolerates. Any read error
     * returns an empty string, which getCityInfo treats as nothing to parse.
     */
    public String readAssetText(String filename) {
        String readString = "";
        try (InputStreamReader inputReader = new InputStreamReader(
                    SmartTYApplication.getInstance().getResources().getAssets().open(filename))) {
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null)
                readString += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            readString = "";
        }
        return readString;
    }
}
