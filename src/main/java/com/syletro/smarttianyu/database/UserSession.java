/*
 * Holds the current user and other session data in one process-wide object, with small values
 * persisted in the zhty_preference SharedPreferences file. The public fields are plain in-memory
 * caches shared by every reader, while the getter and setter pairs read and write preferences
 * directly. On first use, the constructor reads the saved username and loads that user through
 * UserDao, so user reflects the stored account whenever one is saved.
 */
package com.syletro.smarttianyu.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.model.CompanyInfo;
import com.syletro.smarttianyu.model.Dealer;
import com.syletro.smarttianyu.model.Education;
import com.syletro.smarttianyu.model.Experience;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.UpdateInfo;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSession {

    public String selectedProductCode;
    public boolean loggedIn;
    public HashMap<String, Boolean> brandsFetched;
    public HashMap<String, Boolean> modelsFetched;
    private SharedPreferences preferences;
    public User user;
    public HashMap<String, List<Dealer>> dealersByKey;
    public HashMap<Integer, Boolean> checkedItems;
    public List<Dealer> dealers;
    public boolean shareEnabled = false;
    // products
    public List<Product> products;
    public List<Product> hotProducts;

    public UpdateInfo updateInfo;

    // 用户的教育和经历
    public List<Education> educations;
    public List<Experience> experiences;


    /**
     * Every collection is created here, so none of the public list or map fields start as null.
     * loadUser must run last, after preferences is set, because it reads the username from it.
     */
    private UserSession() {
        preferences = SmartTYApplication.getInstance().getSharedPreferences("zhty_preference", Context.MODE_PRIVATE);
        user = new User();
        brandsFetched = new HashMap<String, Boolean>();
        modelsFetched = new HashMap<String, Boolean>();
        dealersByKey = new HashMap<String, List<Dealer>>();
        checkedItems = new HashMap<Integer, Boolean>();
        products = new ArrayList<Product>();
        hotProducts= new ArrayList<Product>();
        dealers = new ArrayList<Dealer>();
        educations = new ArrayList<>();
        experiences = new ArrayList<>();

        loadUser();
    }

    public static UserSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * With no saved username, or when UserDao finds no match, user stays the empty User made in
     * the constructor.
     */
    private void loadUser() {
        if (!TextUtils.isEmpty(getUsername())) {
            User user = UserDao.getInstance().findUser(getUsername());
            if (null != user) {
                this.user = user;
            }
        }
    }

    /**
     * commit writes to disk before it returns, so a getUsername call made right after sees the new
     * value.
     */
    public void setUsername(String username) {
        LogUtils.logMessage("设置当前user:" + username);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * Returns "" rather than null when no username is stored; the log call reads the same key with
     * a null default.
     */
    public String getUsername() {
        LogUtils.logMessage("当前user:" + preferences.getString("username", null));
        return preferences.getString("username", "");
    }

    public String getLoadingUrl() {
        return preferences.getString("loadingURL", "");
    }

    public void setLoadingUrl(String loadingUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("loadingURL", loadingUrl);
        editor.commit();
    }

    /**
     * Clears only the in-memory user and the stored username; education, experience, company info
     * and the other preference keys stay in the file.
     */
    public void logout() {
        user = new User();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("username");
        editor.commit();
    }

    public void setStartNum(int startNum) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("start_num", startNum);
        editor.commit();
    }

    /**
     * Gives 1 when no value has ever been saved.
     */
    public int getStartNum() {
        return preferences.getInt("start_num", 1);
    }

    public void setEducation(String edu) {
        LogUtils.logMessage("设置教育经历:" + edu);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_edu", edu);
        editor.commit();
    }

    /**
     * Parses the stored JSON on every call, using "[]" when nothing has been saved, and does not
     * read or change the educations field.
     */
    public List<Education> getEducations() {
        String edu = preferences.getString("user_edu", "[]");
        return ResponseParser.parseEducations(edu);
    }

    public void setExperience(String exp) {
        LogUtils.logMessage("设置工作经验:" + exp);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_experience", exp);
        editor.commit();
    }

    public List<Experience> getExperiences() {
        String exp = preferences.getString("user_experience", "[]");
        return ResponseParser.parseExperiences(exp);
    }

    public void setCompanyInfo(String json) {
        LogUtils.logMessage("设置企业信息:" + json);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("company_info", json);
        editor.commit();
    }

    /**
     * Builds a new CompanyInfo from the stored JSON on each call, using "{}" when nothing has been
     * saved.
     */
    public CompanyInfo getCompanyInfo() {
        String json = preferences.getString("company_info", "{}");
        return new CompanyInfo(json);
    }

    /**
     * Loaded on the first getInstance call, so the constructor's SharedPreferences and database
     * reads happen at that point, which must come after the application object is ready.
     */
    private static class SingletonHolder {
        public static UserSession INSTANCE = new UserSession();
    }
}
