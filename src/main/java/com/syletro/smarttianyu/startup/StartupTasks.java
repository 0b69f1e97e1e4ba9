/*
 * Startup prefetch jobs that each send one or more named requests through ApiClient.postJsonRaw
 * and store what comes back in DAOs or UserSession fields. Every request follows the same path:
 * fill a String map with a username (or "guest" when none is set), subscribe a ProgressObserver,
 * cast the result to a String, check ResponseParser.getMsgCode for 0, then parse and save. Most
 * jobs share a CountDownLatch with the code that starts them and count it down once per reply or
 * error, so a waiter can block until the prefetch settles. BaseTask subclasses are Runnables;
 * ModelDetailThread and FavoritesThread are Threads that send several requests from one run().
 */
package com.syletro.smarttianyu.startup;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.database.ArticleDao;
import com.syletro.smarttianyu.database.BannerDao;
import com.syletro.smarttianyu.database.SaleRentEquipmentDao;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.ProjectBiddingDao;
import com.syletro.smarttianyu.database.RecruitmentListDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Article;
import com.syletro.smarttianyu.model.Banner;
import com.syletro.smarttianyu.model.Dealer;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.model.UpdateInfo;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupTasks {
    /**
     * Fetches product detail for each model id and writes each result through
     * ProductDao.updateProduct. The latch is counted down once per id, on reply or on error, so a
     * latch used only by this thread should start at modelIds.size(); with three ids it starts at
     * 3 and reaches 0 after the third reply.
     */
    public static class ModelDetailThread extends Thread{
        List<String> modelIds;
        String companyId;
        /**
         * May be null, in which case the requests are still sent but nothing is counted down.
         */
        CountDownLatch latch;
        public ModelDetailThread(){}
        public ModelDetailThread(CountDownLatch latch, List<String> idList, String companyId){
            this.latch = latch;
            this.modelIds = idList;
            this.companyId = companyId;
        }
        @Override
        public void run(){
            // With an empty id list no request is sent and the latch is never touched, so a waiter
            // must not expect a countdown for that case.
            for(int i = 0; i < modelIds.size(); i++) {
                HashMap<String, String> params = new HashMap<>();
                // The username is read from the session on every pass rather than once, so each
                // request carries whatever user is current when it is built.
                String username = UserSession.getInstance().getUsername();
                if(TextUtils.isEmpty(username)) username = "guest";
                params.put("username", username);
                params.put("modelId", modelIds.get(i));
                // Each id gets its own map and its own observer, so replies can arrive in any
                // order without sharing state other than the latch.
                ApiClient.getInstance().postJsonRaw("getModelDetail", params).subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        try {
                            if (ResponseParser.getMsgCode(response) == 0) {
                                // companyId is handed to the parser so each parsed Product carries
                                // the company this batch was started for.
                                Product product = ResponseParser.parseProductDetail(response, companyId);
                                LogUtils.logMessage("获取 " + product.getName() + " 数据完毕" );
                                ProductDao.getInstance().updateProduct(product);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try so a JSONException, or a non-zero message code,
                        // still counts the latch down and a waiter is not left blocked.
                        if(latch != null) latch.countDown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error path counts down too, keeping one countdown per id whether the
                        // request succeeds or fails.
                        if(latch != null) latch.countDown();
                    }
                });
            }
        }
    }
    /**
     * Common base for the single-request startup tasks: it holds the shared latch and the
     * username, and its own run() does nothing. Subclasses call latch.countDown() without a null
     * check, so they must be built through the latch constructor.
     */
    public static class BaseTask implements Runnable {
        protected CountDownLatch latch;
        protected String username;

        public BaseTask(){
            // The username is captured when the task is constructed, not when run() executes, so a
            // login that happens between the two is not reflected in the request.
            username = UserSession.getInstance().getUsername();
        };
        /**
         * Subclasses pass their latch here; the no-argument form leaves latch null.
         */
        public BaseTask(CountDownLatch latch){
            username = UserSession.getInstance().getUsername();
            this.latch = latch;
        }
        @Override
        public void run(){}
    }

    /**
     * Loads the banner list and bulk-inserts it through BannerDao; counts the latch down exactly
     * once per reply or error.
     */
    public static class BannerTask extends BaseTask{

        public BannerTask(CountDownLatch latch){
            super(latch);
        }
        @Override
        public void run(){
            LogUtils.logMessage("开始获取Banner" + System.currentTimeMillis());
            HashMap<String, String> params = new HashMap<>();
            // TextUtils.isEmpty is true for both null and empty, so either case sends "guest".
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            ApiClient.getInstance().postJsonRaw("getBanners", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    try {
                        // A non-zero code skips the insert but still logs the end time and counts
                        // down, so the stored banners stay as they were.
                        if (ResponseParser.getMsgCode(response) == 0) {
                            List<Banner> banners = ResponseParser.parseBanners(response);
                            BannerDao.getInstance().insertAll(banners);
                        }
                        LogUtils.logMessage("获取Banner结束" + System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unconditional countDown: this task requires a non-null latch.
                    latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // The error path also counts down, so a failed request cannot hold the waiter.
                    latch.countDown();
                }
            });
        }
    }

    /**
     * Loads a first page of industry news and saves it through NewsDao.saveNewsList, counting the
     * latch down once per reply or error.
     */
    public static class NewsTask extends BaseTask{

        public NewsTask(CountDownLatch latch){
            super(latch);
        }
        @Override
        public void run(){
            LogUtils.logMessage("开始获取News" + System.currentTimeMillis());
            HashMap<String, String> params = new HashMap<>();
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            // Both paging values are sent as strings: start "1" and offset "5".
            params.put("start", "1");
            params.put("offset", String.valueOf(5));

            ApiClient.getInstance().postJsonRaw("getIndustryInfos", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    try {
                        if (ResponseParser.getMsgCode(response) == 0) {

                            List<News> newsList = ResponseParser.parseNewsList(response);
                            // Only a reply with code 0 reaches the DAO; other codes leave the
                            // stored news unchanged.
                            NewsDao.getInstance().saveNewsList(newsList);
                        }
                        LogUtils.logMessage("获取News结束" + System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after both the success and JSONException paths, so one countdown per
                    // reply.
                    latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    latch.countDown();
                }
            });
        }
    }
    /**
     * Writes the list both to ProductDao and to UserSession.hotProducts. A failed or non-zero
     * response leaves hotProducts at its previous value. The latch must be non-null.
     */
    public static class HotProductTask extends BaseTask{

        public HotProductTask(CountDownLatch latch){
            super(latch);
        }
        @Override
        public void run(){
            LogUtils.logMessage("开始获取HotProducts开始" + System.currentTimeMillis());
            HashMap<String, String> params = new HashMap<>();
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            ApiClient.getInstance().postJsonRaw("getRecommendHotProducts", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    try {
                        if (ResponseParser.getMsgCode(response) == 0) {
                            // The same parseModelList call is used by NewProductTask; the two
                            // differ only in the request name and the session field they fill.
                            List<Product> list = ResponseParser.parseModelList(response);
                            ProductDao.getInstance().saveProductList(list);
                            UserSession.getInstance().hotProducts = list;
                        }
                        LogUtils.logMessage("获取HotProducts结束" + System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    latch.countDown();
                }
            });
        }
    }

    /**
     * Loads recommended products, saves them through ProductDao and keeps the list in
     * UserSession.products; the latch must be non-null.
     */
    public static class NewProductTask extends BaseTask{

        public NewProductTask(CountDownLatch latch){
            super(latch);
        }
        @Override
        public void run(){
            LogUtils.logMessage("开始获取NewProducts开始" + System.currentTimeMillis());
            HashMap<String, String> params = new HashMap<>();
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            ApiClient.getInstance().postJsonRaw("getRecommendProducts", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    try {
                        if (ResponseParser.getMsgCode(response) == 0) {
                            List<Product> list = ResponseParser.parseModelList(response);
                            ProductDao.getInstance().saveProductList(list);
                            // Replaces the session list only on code 0, so a failed or rejected
                            // request leaves the previous list in place.
                            UserSession.getInstance().products = list;
                        }
                        LogUtils.logMessage("获取NewProducts结束" + System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    latch.countDown();
                }
            });
        }
    }

    /**
     * Loads recommended dealers into UserSession.dealers only; nothing is written to a DAO. The
     * latch must be non-null.
     */
    public static class DealerTask extends BaseTask{

        public DealerTask(CountDownLatch latch){
            super(latch);
        }
        @Override
        public void run(){
            LogUtils.logMessage("开始获取Dealers开始" + System.currentTimeMillis());
            HashMap<String, String> params = new HashMap<>();
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            ApiClient.getInstance().postJsonRaw("getRecommendDealers", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    try {
                        if (ResponseParser.getMsgCode(response) == 0) {
                            List<Dealer> dealers = ResponseParser.parseDealers(response);
                            // Only on code 0 is the session list replaced; other outcomes keep the
                            // previous value.
                            UserSession.getInstance().dealers = dealers;
                        }
                        LogUtils.logMessage("获取Dealers结束" + System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    latch.countDown();
                }
            });
        }
    }

    /**
     * Sends the installed version name to the update check and, on a code-0 reply that contains a
     * response object, stores an UpdateInfo in the session. Counts the latch down once per reply
     * or error; the latch must be non-null.
     */
    public static class UpdateCheckTask extends BaseTask{

        public UpdateCheckTask(CountDownLatch latch){
            super(latch);
        }
        @Override
        public void run(){
            LogUtils.logMessage("开始获取Update" +"开始" + System.currentTimeMillis());
            // Keeps its initial value if the package lookup below throws, and that value is what
            // goes out as clientVersion.
            String version = "";
            try {
                // Any exception from the lookup is caught and printed, so a failed lookup never
                // stops the request from being sent.
                PackageInfo pi = SmartTYApplication.getInstance().getPackageManager()
                        .getPackageInfo(SmartTYApplication.getInstance().getPackageName(), 0);
                version = pi.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            params.put("platform", "Android");
            params.put("clientVersion", version);
            ApiClient.getInstance().postJsonRaw("checkUpdate", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    try {
                        if (ResponseParser.getMsgCode(response) == 0) {
                            // The reply string is parsed a second time here, after getMsgCode has
                            // already read it.
                            JSONObject jsonObject = new JSONObject(response);
                            // A code-0 reply without a response object leaves
                            // UserSession.updateInfo untouched.
                            if(jsonObject.has("response")){
                                jsonObject = jsonObject.getJSONObject("response");
                                String serverVersion = jsonObject.optString("serverVersion");
                                // optBoolean gives false and optString gives the empty string for
                                // missing keys, so a sparse reply still yields an UpdateInfo, with
                                // forceUpdate false.
                                boolean forceUpdate = jsonObject.optBoolean("forceUpdate");
                                String url = jsonObject.optString("downloadUrl");
                                String content = jsonObject.optString("content");
                                UpdateInfo updateInfo = new UpdateInfo(serverVersion, url, forceUpdate, content);
                                UserSession.getInstance().updateInfo = updateInfo;
                            }
                        }
                        LogUtils.logMessage("获取Update" +"结束" + System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // One countdown per reply, after success, a skipped branch or a JSONException.
                    latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    latch.countDown();
                }
            });
        }
    }

    /**
     * Has no latch, so nothing can wait for it. Its only effects are UserSession.shareEnabled, the
     * stored loading URL and a possible image download.
     */
    public static class GlobalConfigTask extends BaseTask{

        /**
         * Leaves latch null; nothing in this task counts down.
         */
        public GlobalConfigTask(){
            super();
        }
        @Override
        public void run(){
            LogUtils.logMessage("开始获取GlobalConfiguration" +"开始" + System.currentTimeMillis());

            HashMap<String, String> params = new HashMap<>();
            // Uses the username captured by BaseTask at construction.
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);

            ApiClient.getInstance().postJsonRaw("getGlobalConfiguration", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    // 图片地址变化或本地缓存缺失时重新下载
                    boolean needDownload = false;
                    try {
                        if (ResponseParser.getMsgCode(response) == 0) {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONObject throws JSONException when the key is absent, which
                            // jumps to the catch with needDownload still false.
                            jsonObject = jsonObject.getJSONObject("response");
                            // optBoolean yields false when "share" is absent, so a reply without
                            // it sets shareEnabled to false.
                            UserSession.getInstance().shareEnabled = jsonObject.optBoolean("share");

                            String loadingUrl = jsonObject.optString("loadingPic");

                            // getLoadingUrl() must return non-null here, since equals is called on
                            // it. When the stored and received URLs differ, the new one is saved
                            // and a download is requested.
                            if(!UserSession.getInstance().getLoadingUrl().equals(loadingUrl)){
                                LogUtils.logMessageWithTag("loading", "有新的loading图片");
                                UserSession.getInstance().setLoadingUrl(loadingUrl);
                                needDownload = true;
                            }else{
                                // Same URL case: the image is fetched again only if loading.png is
                                // missing from the app cache directory. Example: stored URL equals
                                // the reply and the file exists, so needDownload stays false.
                                File file = new File(SmartTYApplication.getInstance().getCacheDir() + "/loading.png");
                                if(!file.exists()){
                                    needDownload = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The decision is made outside the try so it runs after the JSONException
                    // handler as well.
                    if(needDownload){
                        LogUtils.logMessageWithTag("loading", "开始下载");
                        // Reads the URL back from the session after any update above, so it is the
                        // newly received URL when one arrived.
                        AppUtils.downloadLoadingImage(UserSession.getInstance().getLoadingUrl());
                    }else{
                        LogUtils.logMessageWithTag("loading", "图片已存在，不用下载");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Only the base handling runs; there is no latch to release.
                    super.onError(e);
                }
            });
        }
    }

    /**
     * Fetches every favourite category plus, for one user type, the job delivery list. A run
     * always counts the latch down exactly eight times: seven favourite requests plus either the
     * delivery request or the direct countdown in the else branch. A latch shared only with this
     * thread must start at 8.
     */
    public static class FavoritesThread extends Thread {
        /**
         * Optional; when null every request is still sent but no countdown happens.
         */
        CountDownLatch latch;
        /**
         * Both constructors log at construction time, not when run() starts.
         */
        public FavoritesThread() {
            LogUtils.logMessage("获取收藏列表");
        }
        public FavoritesThread(CountDownLatch latch) {
            LogUtils.logMessage("获取收藏列表");
            this.latch = latch;
        }
        @Override
        public void run(){
            // UserSession.user must be non-null by the time run() executes. Its type is read after
            // the seven favourite requests have already been sent.
            HashMap<String, String> params = new HashMap<>();
            // Unlike BaseTask, the username is read here in run(), so it reflects the session at
            // the moment the thread runs.
            String username = UserSession.getInstance().getUsername();
            params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            params.put("type", "deviceSale");
            // 二手设备
            ApiClient.getInstance().postJsonRaw("getFavoritesByType", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    // Only this first handler prefixes the log with the current thread name; the
                    // others log the raw reply.
                    LogUtils.logMessage(Thread.currentThread().getName() + response);
                    try {
                        if(ResponseParser.getMsgCode(response) == 0) {
                            List<Equipment> equipmentList = ResponseParser.parseFavouriteSaleDevices(response);
                            SaleRentEquipmentDao.getInstance().saveSellEquipments(equipmentList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(latch != null) latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if(latch != null) latch.countDown();
                }

            });

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            params1.put("type", "deviceRent");
            // 租赁设备
            ApiClient.getInstance().postJsonRaw("getFavoritesByType", params1).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    LogUtils.logMessage(response);
                    try {
                        if(ResponseParser.getMsgCode(response) == 0) {
                            List<Equipment> equipmentList = ResponseParser.parseFavouriteRentDevices(response);
                            SaleRentEquipmentDao.getInstance().saveRentEquipments(equipmentList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(latch != null) latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if(latch != null) latch.countDown();
                }

            });

            HashMap<String, String> params2 = new HashMap<>();
            params2.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            params2.put("type", "tender");
            // 招标项目
            ApiClient.getInstance().postJsonRaw("getFavoritesByType", params2).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    LogUtils.logMessage(response);
                    try {
                        if(ResponseParser.getMsgCode(response) == 0) {
                            // Favourite tenders are merged into the same ProjectBiddingDao store
                            // used elsewhere, through saveProjectBiddings.
                            List<ProjectBidding> projectBiddingList = ResponseParser.parseFavouriteBiddings(response);
                            ProjectBiddingDao.getInstance().saveProjectBiddings(projectBiddingList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(latch != null) latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if(latch != null) latch.countDown();
                }
            });

            HashMap<String, String> params3 = new HashMap<>();
            params3.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            params3.put("type", "industryInfo");
            // 行业资讯
            ApiClient.getInstance().postJsonRaw("getFavoritesByType", params3).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }
                public void handleResponse(String response) {
                    LogUtils.logMessage(response);
                    try {
                        if(ResponseParser.getMsgCode(response) == 0) {
                            List<News> newsList = ResponseParser.parseFavouriteNewsList(response);
                            // Favourite news goes through the same saveNewsList as NewsTask, so
                            // both write to one news store.
                            NewsDao.getInstance().saveNewsList(newsList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(latch != null) latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if(latch != null) latch.countDown();
                }

            });

            HashMap<String, String> params4 = new HashMap<>();
            params4.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            params4.put("type", "studyInfo");
            // 学习资料
            ApiClient.getInstance().postJsonRaw("getFavoritesByType", params4).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    LogUtils.logMessage(response);
                    try {
                        if(ResponseParser.getMsgCode(response) == 0) {
                            List<Article> articleList = ResponseParser.parseFavouriteArticles(response);
                            ArticleDao.getInstance().insertAll(articleList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(latch != null) latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if(latch != null) latch.countDown();
                }

            });

            HashMap<String, String> params5 = new HashMap<>();
            params5.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            // Favourite jobs and the job delivery list below are both saved through
            // RecruitmentListDao.saveAll.
            params5.put("type", "jobInfo");
            // 招聘
            ApiClient.getInstance().postJsonRaw("getFavoritesByType", params5).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    LogUtils.logMessage(response);
                    try {
                        if(ResponseParser.getMsgCode(response) == 0) {
                            // Parsed with parseJobsWithDelivery rather than the plain favourite
                            // parsers used for the other types.
                            List<Recruitment> list = ResponseParser.parseJobsWithDelivery(response);
                            RecruitmentListDao.getInstance().saveAll(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(latch != null) latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if(latch != null) latch.countDown();
                }

            });

            HashMap<String, String> params6 = new HashMap<>();
            params6.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            params6.put("type", "model");
            // 机型
            ApiClient.getInstance().postJsonRaw("getFavoritesByType", params6).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    LogUtils.logMessage(response);
                    try {
                        if(ResponseParser.getMsgCode(response) == 0) {
                            List<Product> productList = ResponseParser.parseFavouriteModelList(response);
                            // Favourite models are saved through saveProductList, the same call
                            // HotProductTask and NewProductTask use.
                            ProductDao.getInstance().saveProductList(productList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(latch != null) latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if(latch != null) latch.countDown();
                }

            });

            // 仅此类型用户拉取简历投递列表，否则直接计数
            if(UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_PERSONAL){
                // Built only for the user type checked above; every other type skips straight to
                // the else branch.
                HashMap<String, String> params7 = new HashMap<>();
                params7.put("username", TextUtils.isEmpty(username) ? "guest" : username);
                // Paging is sent as start "1" and offset "200", both as strings.
                params7.put("start", "1");
                params7.put("offset", "200");
                // 简历投递
                ApiClient.getInstance().postJsonRaw("getJobDelivers", params7).subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logMessage(response);
                        try {
                            if (ResponseParser.getMsgCode(response) == 0) {
                                List<Recruitment> list = ResponseParser.parseJobDelivers(response);
                                // Uses the same RecruitmentListDao.saveAll as the favourite-jobs
                                // reply, so the two lists end up in one store in whichever order
                                // the replies arrive.
                                RecruitmentListDao.getInstance().saveAll(list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (latch != null) latch.countDown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (latch != null) latch.countDown();
                    }
                });
            }else{
                // Counting down here keeps the total at eight, so a waiter is released whether or
                // not the delivery request is sent.
                if (latch != null) latch.countDown();
            }
        }
    }
}
