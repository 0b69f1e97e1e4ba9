/*
 * Converts the server's JSON reply text into the app's model objects, and turns education and
 * experience lists back into JSON. Most parsers build a fresh JSONObject from the whole reply and
 * require its "response" object. They then read one named array and map each element, in array
 * order, into a new model. A missing envelope part throws JSONException, while a missing item
 * field comes back as empty text, 0 or false through the opt getters. Some nested values are kept
 * as raw JSON text and read later by parseEducations, parseExperiences, parseParameterItems or
 * parseGoodsArray. The "Favourite" parsers share their field maps with the plain forms but force
 * the favourite flag to 1, parseUser also writes to the shared UserSession, and the apply methods
 * change objects the caller passes in.
 */
package com.syletro.smarttianyu.util;

import android.text.TextUtils;

import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Article;
import com.syletro.smarttianyu.model.Banner;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.model.CompanyInfo;
import com.syletro.smarttianyu.model.Dealer;
import com.syletro.smarttianyu.model.Education;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.model.Experience;
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.model.OnSaleGoods;
import com.syletro.smarttianyu.model.ParameterItem;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.ProductItem;
import com.syletro.smarttianyu.model.ProductType;
import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static, so each call parses its input string from scratch
 * and no state is kept between calls. The only shared state written is the UserSession singleton,
 * in parseUser.
 */
public class ResponseParser {

    /**
     * Parses the whole reply on each call, so reading the code and then the message parses the
     * same text twice. The constructor throws JSONException on text that is not a JSON object, and
     * getInt throws when "msgcode" is absent.
     */
    public static int getMsgCode(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        return jsonObject.getInt("msgcode");
    }

    /**
     * Unlike most readers here, getString is strict: a reply without "msg" throws JSONException
     * rather than yielding empty text.
     */
    public static String getMsg(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        return jsonObject.getString("msg");
    }

    /**
     * getJSONObject throws if the "response" object is missing, and that happens before any
     * session write. Every profile field goes through an opt getter, so a missing key gives empty
     * text, or 0 for level, type and resumeStatus. Several keys differ from the setter names:
     * "tel" fills the phone, "contactName" the contract name, "category" the expected job type and
     * "expectedPost" the expected job.
     */
    public static User parseUser(String response) throws JSONException {
        User user = new User();
        JSONObject jsonObject = new JSONObject(response);
        JSONObject loginJSON = jsonObject.getJSONObject("response");
        user.setUsername(loginJSON.optString("username"));
        user.setAvatar(loginJSON.optString("avatar"));
        user.setBirth(loginJSON.optString("birth"));
        user.setDataOfWork(loginJSON.optString("dateOfWork"));
        user.setDegree(loginJSON.optString("degree"));
        user.setEmail(loginJSON.optString("email"));
        user.setExpectedSalary(loginJSON.optString("expectedSalary"));
        user.setLevel(loginJSON.optInt("level"));
        user.setLiveCity(loginJSON.optString("liveCity"));
        user.setName(loginJSON.optString("name"));
        user.setPhone(loginJSON.optString("tel"));
        user.setSex(loginJSON.optString("sex"));
        // The type read here picks the session branch below. A missing "type" reads as 0, so such
        // a reply takes the personal branch only if USER_TYPE_PERSONAL is 0.
        user.setType(loginJSON.optInt("type"));
        user.setContractName(loginJSON.optString("contactName"));
        user.setExpectedJobType(loginJSON.optString("category"));
        user.setExpectedJob(loginJSON.optString("expectedPost"));
        user.setResumeStatus(loginJSON.optInt("resumeStatus"));

        // Which session data is refreshed depends on the account type. A USER_TYPE_PERSONAL account stores
        // its education and experience arrays as raw JSON text. Any other type stores company info
        // built from the same "response" object. This is a side effect on the shared UserSession,
        // beyond returning the User.
        if (user.getType() == DeviceConstants.USER_TYPE_PERSONAL) {
            // optJSONArray returns null both when the key is absent and when it holds a value that
            // is not an array. In either case the checks below skip the write, and whatever the
            // session held before stays in place rather than being cleared.
            JSONArray eduArray = loginJSON.optJSONArray("educations");
            JSONArray expArray = loginJSON.optJSONArray("experiences");
            if (eduArray != null) {
                UserSession.getInstance().setEducation(eduArray.toString());
            }
            if (expArray != null) {
                UserSession.getInstance().setExperience(expArray.toString());
            }
        } else {
            // Runs for every type other than USER_TYPE_PERSONAL and calls setCompanyInfo each
            // time. There is no presence check like the ones in the personal branch.
            CompanyInfo companyInfo = new CompanyInfo(loginJSON);
            UserSession.getInstance().setCompanyInfo(companyInfo.toJSON());
        }

        return user;
    }

    /**
     * Returns empty text, not null, when "link" is missing. Only a missing "response" object
     * throws.
     */
    public static String parseLink(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject loginJSON = jsonObject.getJSONObject("response");
        return loginJSON.optString("link");
    }

    /**
     * A missing "banners" array throws, while an empty one returns an empty list. Banner fields
     * come from the "h5"-prefixed keys: "h5Pic" goes to pic, "h5Link" to link and "h5Title" to
     * title.
     */
    public static List<Banner> parseBanners(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject bannerJSON = jsonObject.getJSONObject("response");
        JSONArray bannersArray = bannerJSON.getJSONArray("banners");
        List<Banner> banners = new ArrayList<>();
        for (int i = 0; i < bannersArray.length(); i++) {
            JSONObject objectJSON = bannersArray.getJSONObject(i);
            Banner banner = new Banner();
            banner.setId(objectJSON.optString("id"));
            banner.setPic(objectJSON.optString("h5Pic"));
            banner.setLink(objectJSON.optString("h5Link"));
            banner.setTitle(objectJSON.optString("h5Title"));
            banners.add(banner);
        }
        return banners;
    }

    /**
     * Builds one News per "industryInfos" element, and "publishDate" feeds setPublicDate. The
     * favourite flag is set to 1 only when "favorited" is true. When it is false or missing, the
     * flag keeps whatever a new News starts with.
     */
    public static List<News> parseNewsList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray newsArray = objectJSON.getJSONArray("industryInfos");
        List<News> news = new ArrayList<>();
        for (int i = 0; i < newsArray.length(); i++) {
            JSONObject objJSON = newsArray.getJSONObject(i);
            News newsInfo = new News();
            newsInfo.setId(objJSON.optString("id"));
            newsInfo.setTitle(objJSON.optString("title"));
            newsInfo.setPublicDate(objJSON.optString("publishDate"));
            newsInfo.setFrom(objJSON.optString("from"));
            newsInfo.setContent(objJSON.optString("content"));
            newsInfo.setThumbnail(objJSON.optString("thumbnail"));
            newsInfo.setImage(objJSON.optString("image"));
            newsInfo.setH5Url(objJSON.optString("h5Url"));
            if (objJSON.optBoolean("favorited")) {
                newsInfo.setFavourite(1);
            }
            news.add(newsInfo);
        }
        return news;
    }

    /**
     * Uses the same key mapping as parseNewsList, but marks every entry favourite 1 and never
     * reads "favorited". A change to the news keys has to be made in both methods.
     */
    public static List<News> parseFavouriteNewsList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray newsArray = objectJSON.getJSONArray("industryInfos");
        List<News> news = new ArrayList<>();
        for (int i = 0; i < newsArray.length(); i++) {
            JSONObject objJSON = newsArray.getJSONObject(i);
            News newsInfo = new News();
            newsInfo.setId(objJSON.optString("id"));
            newsInfo.setTitle(objJSON.optString("title"));
            newsInfo.setPublicDate(objJSON.optString("publishDate"));
            newsInfo.setFrom(objJSON.optString("from"));
            newsInfo.setContent(objJSON.optString("content"));
            newsInfo.setThumbnail(objJSON.optString("thumbnail"));
            newsInfo.setImage(objJSON.optString("image"));
            newsInfo.setH5Url(objJSON.optString("h5Url"));
            newsInfo.setFavourite(1);
            news.add(newsInfo);
        }
        return news;
    }

    /**
     * Maps "tenders" elements: "city" feeds the area, "contactName" the contract field and
     * "contactPhone" the phone. Favourite is set only when "favorited" is true.
     */
    public static List<ProjectBidding> parseBiddings(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArr = jsonData.getJSONArray("tenders");
        List<ProjectBidding> biddings = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject tJSON = dataArr.getJSONObject(i);
            ProjectBidding bid = new ProjectBidding();
            bid.setId(tJSON.optString("id"));
            bid.setTitle(tJSON.optString("title"));
            bid.setCorporation(tJSON.optString("corporation"));
            bid.setArea(tJSON.optString("city"));
            bid.setStartDate(tJSON.optString("startDate"));
            bid.setEndDate(tJSON.optString("endDate"));
            bid.setDescription(tJSON.optString("description"));
            bid.setContract(tJSON.optString("contactName"));
            bid.setPhone(tJSON.optString("contactPhone"));
            bid.setH5Url(tJSON.optString("h5Url"));
            if (tJSON.optBoolean("favorited")) {
                bid.setFavourite(1);
            }
            biddings.add(bid);
        }
        return biddings;
    }

    /**
     * Uses the same field mapping as parseBiddings, with favourite forced to 1 for each entry
     * whatever "favorited" says.
     */
    public static List<ProjectBidding> parseFavouriteBiddings(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArr = jsonData.getJSONArray("tenders");
        List<ProjectBidding> biddings = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject tJSON = dataArr.getJSONObject(i);
            ProjectBidding bid = new ProjectBidding();
            bid.setId(tJSON.optString("id"));
            bid.setTitle(tJSON.optString("title"));
            bid.setCorporation(tJSON.optString("corporation"));
            bid.setArea(tJSON.optString("city"));
            bid.setStartDate(tJSON.optString("startDate"));
            bid.setEndDate(tJSON.optString("endDate"));
            bid.setDescription(tJSON.optString("description"));
            bid.setContract(tJSON.optString("contactName"));
            bid.setPhone(tJSON.optString("contactPhone"));
            bid.setH5Url(tJSON.optString("h5Url"));
            bid.setFavourite(1);
            biddings.add(bid);
        }
        return biddings;
    }

    /**
     * Every entry is typed SALE_TYPE, whatever the item says. The "status" field
     * defaults to 0 when missing.
     */
    public static List<Equipment> parseSaleDevices(String response) throws JSONException {
        // Reads "deviceSales" with getJSONArray, so a reply that carries only "deviceRents" throws
        // here. parseDevices is the form that accepts either array.
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArr = jsonData.getJSONArray("deviceSales");
        List<Equipment> devices = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject objJSON = dataArr.getJSONObject(i);
            Equipment equipment = new Equipment();
            equipment.setId(objJSON.optString("id"));
            equipment.setTitle(objJSON.optString("title"));
            equipment.setImg(objJSON.optString("image"));
            equipment.setImg2(objJSON.optString("image2"));
            equipment.setImg3(objJSON.optString("image3"));
            equipment.setPrice(objJSON.optString("price"));
            equipment.setPublicDate(objJSON.optString("publishDate"));
            // If the server sends an array or object under "productParameters", optString stores
            // its JSON text instead of failing.
            equipment.setParameter(objJSON.optString("productParameters"));
            equipment.setDesc(objJSON.optString("description"));
            equipment.setContact(objJSON.optString("contact"));
            equipment.setPhone(objJSON.optString("contactPhone"));
            equipment.setH5Url(objJSON.optString("h5Url"));
            if (objJSON.optBoolean("favorited")) {
                equipment.setFavourite(1);
            }
            equipment.setBrand(objJSON.optString("brand"));
            equipment.setProduct(objJSON.optString("product"));
            equipment.setModel(objJSON.optString("model"));
            equipment.setCity(objJSON.optString("city"));
            equipment.setFactoryDate(objJSON.optString("factoryDate"));
            equipment.setNewOldDegree(objJSON.optString("newOldDegree"));
            equipment.setStatus(objJSON.optInt("status"));
            equipment.setType(DeviceConstants.SALE_TYPE);
            devices.add(equipment);
        }
        return devices;
    }

    /**
     * Uses the same field mapping as parseSaleDevices, except that favourite is forced to 1 and
     * "favorited" is never read. The type stays SALE_TYPE.
     */
    public static List<Equipment> parseFavouriteSaleDevices(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArr = jsonData.getJSONArray("deviceSales");
        List<Equipment> devices = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject objJSON = dataArr.getJSONObject(i);
            Equipment equipment = new Equipment();
            equipment.setId(objJSON.optString("id"));
            equipment.setTitle(objJSON.optString("title"));
            equipment.setImg(objJSON.optString("image"));
            equipment.setImg2(objJSON.optString("image2"));
            equipment.setImg3(objJSON.optString("image3"));
            equipment.setPrice(objJSON.optString("price"));
            equipment.setPublicDate(objJSON.optString("publishDate"));
            equipment.setParameter(objJSON.optString("productParameters"));
            equipment.setDesc(objJSON.optString("description"));
            equipment.setContact(objJSON.optString("contact"));
            equipment.setPhone(objJSON.optString("contactPhone"));
            equipment.setH5Url(objJSON.optString("h5Url"));
            equipment.setFavourite(1);
            equipment.setBrand(objJSON.optString("brand"));
            equipment.setProduct(objJSON.optString("product"));
            equipment.setModel(objJSON.optString("model"));
            equipment.setCity(objJSON.optString("city"));
            equipment.setFactoryDate(objJSON.optString("factoryDate"));
            equipment.setNewOldDegree(objJSON.optString("newOldDegree"));
            equipment.setStatus(objJSON.optInt("status"));
            equipment.setType(DeviceConstants.SALE_TYPE);
            devices.add(equipment);
        }
        return devices;
    }

    /**
     * Every entry is typed LEASE_TYPE, matching the rent branch of parseDevices.
     */
    public static List<Equipment> parseRentDevices(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        // Uses the same field mapping as parseSaleDevices, but "deviceRents" must be present or
        // getJSONArray throws JSONException.
        JSONArray dataArr = jsonData.getJSONArray("deviceRents");
        List<Equipment> devices = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject objJSON = dataArr.getJSONObject(i);
            Equipment equipment = new Equipment();
            equipment.setId(objJSON.optString("id"));
            equipment.setTitle(objJSON.optString("title"));
            equipment.setImg(objJSON.optString("image"));
            equipment.setImg2(objJSON.optString("image2"));
            equipment.setImg3(objJSON.optString("image3"));
            equipment.setPrice(objJSON.optString("price"));
            equipment.setPublicDate(objJSON.optString("publishDate"));
            equipment.setParameter(objJSON.optString("productParameters"));
            equipment.setDesc(objJSON.optString("description"));
            equipment.setContact(objJSON.optString("contact"));
            equipment.setPhone(objJSON.optString("contactPhone"));
            equipment.setH5Url(objJSON.optString("h5Url"));
            if (objJSON.optBoolean("favorited")) {
                equipment.setFavourite(1);
            }
            equipment.setBrand(objJSON.optString("brand"));
            equipment.setProduct(objJSON.optString("product"));
            equipment.setModel(objJSON.optString("model"));
            equipment.setCity(objJSON.optString("city"));
            equipment.setFactoryDate(objJSON.optString("factoryDate"));
            equipment.setNewOldDegree(objJSON.optString("newOldDegree"));
            equipment.setStatus(objJSON.optInt("status"));
            equipment.setType(DeviceConstants.LEASE_TYPE);
            devices.add(equipment);
        }
        return devices;
    }

    /**
     * Favourite-list counterpart of parseRentDevices: favourite is forced to 1 and the type is
     * LEASE_TYPE. The field list is a fourth copy of the device mapping and has to be kept in step
     * with the other three.
     */
    public static List<Equipment> parseFavouriteRentDevices(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArr = jsonData.getJSONArray("deviceRents");
        List<Equipment> devices = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject objJSON = dataArr.getJSONObject(i);
            Equipment equipment = new Equipment();
            equipment.setId(objJSON.optString("id"));
            equipment.setTitle(objJSON.optString("title"));
            equipment.setImg(objJSON.optString("image"));
            equipment.setImg2(objJSON.optString("image2"));
            equipment.setImg3(objJSON.optString("image3"));
            equipment.setPrice(objJSON.optString("price"));
            equipment.setPublicDate(objJSON.optString("publishDate"));
            equipment.setParameter(objJSON.optString("productParameters"));
            equipment.setDesc(objJSON.optString("description"));
            equipment.setContact(objJSON.optString("contact"));
            equipment.setPhone(objJSON.optString("contactPhone"));
            equipment.setH5Url(objJSON.optString("h5Url"));
            equipment.setFavourite(1);
            equipment.setBrand(objJSON.optString("brand"));
            equipment.setProduct(objJSON.optString("product"));
            equipment.setModel(objJSON.optString("model"));
            equipment.setCity(objJSON.optString("city"));
            equipment.setFactoryDate(objJSON.optString("factoryDate"));
            equipment.setNewOldDegree(objJSON.optString("newOldDegree"));
            equipment.setStatus(objJSON.optInt("status"));
            equipment.setType(DeviceConstants.LEASE_TYPE);
            devices.add(equipment);
        }
        return devices;
    }

    /**
     * Accepts a reply holding either device array. Sales are tried first with optJSONArray, so a
     * reply with both keys yields only the sales. When neither key exists,
     * getJSONArray("deviceRents") throws. Unlike the other device parsers, this one never reads
     * "h5Url" or "favorited", so those fields keep whatever a new Equipment holds.
     */
    public static List<Equipment> parseDevices(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArr = jsonData.optJSONArray("deviceSales");
        // Set to true only when "deviceSales" is absent. It later picks LEASE_TYPE for rent and
        // SALE_TYPE for sale, the same values parseRentDevices and parseSaleDevices use.
        boolean isRent = false;
        if (dataArr == null) {
            dataArr = jsonData.getJSONArray("deviceRents");
            isRent = true;
        }
        List<Equipment> devices = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject objJSON = dataArr.getJSONObject(i);
            Equipment equipment = new Equipment();
            equipment.setId(objJSON.optString("id"));
            equipment.setTitle(objJSON.optString("title"));
            equipment.setImg(objJSON.optString("image"));
            equipment.setImg2(objJSON.optString("image2"));
            equipment.setImg3(objJSON.optString("image3"));
            equipment.setPrice(objJSON.optString("price"));
            equipment.setPublicDate(objJSON.optString("publishDate"));
            equipment.setParameter(objJSON.optString("productParameters"));
            equipment.setDesc(objJSON.optString("description"));
            equipment.setContact(objJSON.optString("contact"));
            equipment.setPhone(objJSON.optString("contactPhone"));
            equipment.setBrand(objJSON.optString("brand"));
            equipment.setProduct(objJSON.optString("product"));
            equipment.setModel(objJSON.optString("model"));
            equipment.setCity(objJSON.optString("city"));
            equipment.setFactoryDate(objJSON.optString("factoryDate"));
            equipment.setNewOldDegree(objJSON.optString("newOldDegree"));
            equipment.setStatus(objJSON.optInt("status"));
            // The type is chosen once per reply, not per item. For example, a reply holding only
            // "deviceRents" with three elements yields three LEASE_TYPE entries.
            if (isRent) {
                equipment.setType(DeviceConstants.LEASE_TYPE);
            } else {
                equipment.setType(DeviceConstants.SALE_TYPE);
            }
            devices.add(equipment);
        }
        return devices;
    }

    /**
     * Maps "studyInfos" into Article using the same key layout as the news items. Favourite is set
     * to 1 only when "favorited" is true.
     */
    public static List<Article> parseArticles(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray newsArray = objectJSON.getJSONArray("studyInfos");
        List<Article> articles = new ArrayList<>();
        for (int i = 0; i < newsArray.length(); i++) {
            JSONObject objJSON = newsArray.getJSONObject(i);
            Article articleInfo = new Article();
            articleInfo.setId(objJSON.optString("id"));
            articleInfo.setTitle(objJSON.optString("title"));
            articleInfo.setPublicDate(objJSON.optString("publishDate"));
            articleInfo.setFrom(objJSON.optString("from"));
            articleInfo.setContent(objJSON.optString("content"));
            articleInfo.setThumbnail(objJSON.optString("thumbnail"));
            articleInfo.setImage(objJSON.optString("image"));
            articleInfo.setH5Url(objJSON.optString("h5Url"));
            if (objJSON.optBoolean("favorited")) {
                articleInfo.setFavourite(1);
            }
            articles.add(articleInfo);
        }
        return articles;
    }

    /**
     * Same mapping as parseArticles, with favourite forced to 1. Setting it before or after the
     * URL makes no difference to the result.
     */
    public static List<Article> parseFavouriteArticles(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray newsArray = objectJSON.getJSONArray("studyInfos");
        List<Article> articles = new ArrayList<>();
        for (int i = 0; i < newsArray.length(); i++) {
            JSONObject objJSON = newsArray.getJSONObject(i);
            Article articleInfo = new Article();
            articleInfo.setId(objJSON.optString("id"));
            articleInfo.setTitle(objJSON.optString("title"));
            articleInfo.setPublicDate(objJSON.optString("publishDate"));
            articleInfo.setFrom(objJSON.optString("from"));
            articleInfo.setContent(objJSON.optString("content"));
            articleInfo.setThumbnail(objJSON.optString("thumbnail"));
            articleInfo.setImage(objJSON.optString("image"));
            articleInfo.setFavourite(1);
            articleInfo.setH5Url(objJSON.optString("h5Url"));
            articles.add(articleInfo);
        }
        return articles;
    }

    /**
     * Maps "jobInfos" elements one to one. Three boolean keys become 0/1 flags, each set only when
     * true: "favorited" sets favourite, "jobDeliverStatus" sets deliver status and "passed" sets
     * passed. "numbers" is read as an int, so a missing value gives 0. "resumeTotal" is not read
     * here.
     */
    public static List<Recruitment> parseJobList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray jobArray = objectJSON.getJSONArray("jobInfos");
        List<Recruitment> jobList = new ArrayList<>();
        for (int i = 0; i < jobArray.length(); i++) {
            JSONObject objJSON = jobArray.getJSONObject(i);
            Recruitment job = new Recruitment();
            job.setId(objJSON.optString("id"));
            job.setTitle(objJSON.optString("title"));
            job.setCompany(objJSON.optString("company"));
            job.setDegree(objJSON.optString("degree"));
            job.setExperience(objJSON.optString("experience"));
            job.setArea(objJSON.optString("area"));
            job.setDate(objJSON.optString("date"));
            job.setValidDate(objJSON.optString("validDate"));
            job.setAge(objJSON.optString("age"));
            job.setSalary(objJSON.optString("salary"));
            job.setNumbers(objJSON.optInt("numbers"));
            job.setDescription(objJSON.optString("description"));
            job.setAddress(objJSON.optString("address"));
            job.setEmail(objJSON.optString("email"));
            job.setPhone(objJSON.optString("phone"));
            job.setWelfare(objJSON.optString("welfare"));
            job.setWebsite(objJSON.optString("website"));
            job.setScale(objJSON.optString("scale"));
            job.setH5Url(objJSON.optString("h5Url"));
            job.setCategory(objJSON.optString("category"));
            if (objJSON.optBoolean("favorited")) {
                job.setFavourite(1);
            }
            job.setCompanyDesc(objJSON.optString("companyDescription"));
            if (objJSON.optBoolean("jobDeliverStatus")) {
                job.setDeliverStatus(1);
            }
            if (objJSON.optBoolean("passed")) {
                job.setPassed(1);
            }
            jobList.add(job);
        }
        return jobList;
    }

    /**
     * Reads "jobDelivers" and marks each entry delivered (deliver status 1) without checking any
     * field. It reads "resumeTotal", but not "companyDescription" or "passed".
     */
    public static List<Recruitment> parseJobDelivers(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray jobArray = objectJSON.getJSONArray("jobDelivers");
        List<Recruitment> jobList = new ArrayList<>();
        for (int i = 0; i < jobArray.length(); i++) {
            JSONObject objJSON = jobArray.getJSONObject(i);
            Recruitment job = new Recruitment();
            job.setId(objJSON.optString("id"));
            job.setTitle(objJSON.optString("title"));
            job.setCompany(objJSON.optString("company"));
            job.setDegree(objJSON.optString("degree"));
            job.setExperience(objJSON.optString("experience"));
            job.setArea(objJSON.optString("area"));
            job.setDate(objJSON.optString("date"));
            job.setValidDate(objJSON.optString("validDate"));
            job.setAge(objJSON.optString("age"));
            job.setSalary(objJSON.optString("salary"));
            job.setNumbers(objJSON.optInt("numbers"));
            job.setDescription(objJSON.optString("description"));
            job.setAddress(objJSON.optString("address"));
            job.setEmail(objJSON.optString("email"));
            job.setPhone(objJSON.optString("phone"));
            job.setWelfare(objJSON.optString("welfare"));
            job.setWebsite(objJSON.optString("website"));
            job.setScale(objJSON.optString("scale"));
            job.setH5Url(objJSON.optString("h5Url"));
            job.setCategory(objJSON.optString("category"));
            job.setResumeTotal(objJSON.optInt("resumeTotal"));
            if (objJSON.optBoolean("favorited")) {
                job.setFavourite(1);
            }
            job.setDeliverStatus(1);
            jobList.add(job);
        }
        return jobList;
    }

    /**
     * Differs from parseJobList in where the id comes from: it is read from "jobId", not "id", so
     * an element that carries only "id" yields an empty id. It also reads "resumeTotal" and sets
     * no deliver or passed flags.
     */
    public static List<Recruitment> parseJobsKeyedByJobId(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray jobArray = objectJSON.getJSONArray("jobInfos");
        List<Recruitment> jobList = new ArrayList<>();
        for (int i = 0; i < jobArray.length(); i++) {
            JSONObject objJSON = jobArray.getJSONObject(i);
            Recruitment job = new Recruitment();
            job.setId(objJSON.optString("jobId"));
            job.setTitle(objJSON.optString("title"));
            job.setCompany(objJSON.optString("company"));
            job.setDegree(objJSON.optString("degree"));
            job.setExperience(objJSON.optString("experience"));
            job.setArea(objJSON.optString("area"));
            job.setDate(objJSON.optString("date"));
            job.setValidDate(objJSON.optString("validDate"));
            job.setAge(objJSON.optString("age"));
            job.setSalary(objJSON.optString("salary"));
            job.setNumbers(objJSON.optInt("numbers"));
            job.setDescription(objJSON.optString("description"));
            job.setAddress(objJSON.optString("address"));
            job.setEmail(objJSON.optString("email"));
            job.setPhone(objJSON.optString("phone"));
            job.setWelfare(objJSON.optString("welfare"));
            job.setWebsite(objJSON.optString("website"));
            job.setScale(objJSON.optString("scale"));
            job.setH5Url(objJSON.optString("h5Url"));
            job.setCategory(objJSON.optString("category"));
            job.setResumeTotal(objJSON.optInt("resumeTotal"));
            if (objJSON.optBoolean("favorited")) {
                job.setFavourite(1);
            }
            jobList.add(job);
        }
        return jobList;
    }

    /**
     * Builds slim Recruitment entries from "jobCandidates" using job-prefixed keys: "jobTitle",
     * "jobSalary", and "jobId" as the id. Fields that are not read stay at their defaults.
     * parseTalentCandidates reads an array of the same name into Talent objects.
     */
    public static List<Recruitment> parseJobCandidates(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray jobArray = objectJSON.getJSONArray("jobCandidates");
        List<Recruitment> jobList = new ArrayList<>();
        for (int i = 0; i < jobArray.length(); i++) {
            JSONObject objJSON = jobArray.getJSONObject(i);
            Recruitment job = new Recruitment();
            job.setId(objJSON.optString("jobId"));
            job.setTitle(objJSON.optString("jobTitle"));
            job.setArea(objJSON.optString("area"));
            job.setSalary(objJSON.optString("jobSalary"));
            job.setResumeTotal(objJSON.optInt("resumeTotal"));
            jobList.add(job);
        }
        return jobList;
    }

    /**
     * Uses the same keys as parseJobList, but favourite is forced to 1 and "passed" is not read.
     * Deliver status still follows "jobDeliverStatus".
     */
    public static List<Recruitment> parseJobsWithDelivery(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray jobArray = objectJSON.getJSONArray("jobInfos");
        List<Recruitment> jobList = new ArrayList<>();
        for (int i = 0; i < jobArray.length(); i++) {
            JSONObject objJSON = jobArray.getJSONObject(i);
            Recruitment job = new Recruitment();
            job.setId(objJSON.optString("id"));
            job.setTitle(objJSON.optString("title"));
            job.setCompany(objJSON.optString("company"));
            job.setDegree(objJSON.optString("degree"));
            job.setExperience(objJSON.optString("experience"));
            job.setArea(objJSON.optString("area"));
            job.setDate(objJSON.optString("date"));
            job.setValidDate(objJSON.optString("validDate"));
            job.setAge(objJSON.optString("age"));
            job.setSalary(objJSON.optString("salary"));
            job.setNumbers(objJSON.optInt("numbers"));
            job.setDescription(objJSON.optString("description"));
            job.setAddress(objJSON.optString("address"));
            job.setEmail(objJSON.optString("email"));
            job.setPhone(objJSON.optString("phone"));
            job.setWelfare(objJSON.optString("welfare"));
            job.setWebsite(objJSON.optString("website"));
            job.setScale(objJSON.optString("scale"));
            job.setH5Url(objJSON.optString("h5Url"));
            job.setCategory(objJSON.optString("category"));
            job.setFavourite(1);
            job.setCompanyDesc(objJSON.optString("companyDescription"));
            if (objJSON.optBoolean("jobDeliverStatus")) {
                job.setDeliverStatus(1);
            }
            jobList.add(job);
        }
        return jobList;
    }

    /**
     * Keeps only "code" and "name" from each "products" element, in array order. Any other keys
     * are dropped.
     */
    public static List<ProductType> parseProductTypes(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject objectJSON = jsonObject.getJSONObject("response");
        JSONArray productArray = objectJSON.getJSONArray("products");
        List<ProductType> productList = new ArrayList<>();
        for (int i = 0; i < productArray.length(); i++) {
            JSONObject objJSON = productArray.getJSONObject(i);
            ProductType product = new ProductType();
            product.setCode(objJSON.optString("code"));
            product.setName(objJSON.optString("name"));
            productList.add(product);
        }
        return productList;
    }

    /**
     * The product code is not read from the entries. The caller's productCode is stamped on every
     * company, and recommend is set to 1, which tells these entries apart from parseBrands
     * entries, which are marked 0. "icon" feeds the image and "firstLetter" the sort letter.
     */
    public static List<Company> parseRecommendedBrands(String response, String productCode) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("recommendBrands");
        List<Company> companies = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Company company = new Company();
            company.setId(objJSON.optString("id"));
            company.setName(objJSON.optString("name"));
            company.setImage(objJSON.optString("icon"));
            company.setSortLetter(objJSON.optString("firstLetter"));
            company.setDesc(objJSON.optString("description"));
            company.setCode(productCode);
            company.setRecommend(1);
            companies.add(company);
        }
        return companies;
    }

    /**
     * Same mapping as parseRecommendedBrands, read from "brands" with recommend set to 0. The two
     * field lists have to stay in step.
     */
    public static List<Company> parseBrands(String response, String productCode) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("brands");
        List<Company> companies = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Company company = new Company();
            company.setId(objJSON.optString("id"));
            company.setName(objJSON.optString("name"));
            company.setImage(objJSON.optString("icon"));
            company.setSortLetter(objJSON.optString("firstLetter"));
            company.setDesc(objJSON.optString("description"));
            company.setCode(productCode);
            company.setRecommend(0);
            companies.add(company);
        }
        return companies;
    }

    /**
     * Tags each model with the brand and product passed in by the caller, so all entries share the
     * same four values. Only id, name, icon, description, URL and favourite come from the item.
     * parseModelList reads those four values from each item instead.
     */
    public static List<Product> parseModels(
            String response, String companyId,
            String companyName, String productId, String productName) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("models");
        List<Product> models = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Product model = new Product();
            model.setId(objJSON.optString("id"));
            model.setName(objJSON.optString("name"));
            model.setImg(objJSON.optString("icon"));
            model.setDesc(objJSON.optString("description"));
            model.setCompanyId(companyId);
            model.setBrandName(companyName);
            model.setProductCode(productId);
            model.setProductName(productName);
            model.setH5Url(objJSON.optString("h5Url"));
            if (objJSON.optBoolean("favorited")) {
                model.setFavourite(1);
            }
            models.add(model);
        }
        return models;
    }

    /**
     * "goodsImgs" is kept as raw JSON array text, not parsed, and is empty when missing. Missing
     * coordinates become NaN through optDouble, not 0.
     */
    public static List<Dealer> parseDealers(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("dealers");
        List<Dealer> dealers = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Dealer dealer = new Dealer();
            dealer.setId(objJSON.optString("id"));
            dealer.setName(objJSON.optString("name"));
            dealer.setLevel(objJSON.optInt("level"));
            dealer.setAddress(objJSON.optString("addressDetail"));
            dealer.setLongitude(objJSON.optDouble("addressLongitude"));
            dealer.setLatitude(objJSON.optDouble("addressLatitude"));
            dealer.setCity(objJSON.optString("city"));
            dealer.setPhone(objJSON.optString("phone"));
            dealer.setCompanyImg(objJSON.optString("companyImg"));
            // "goodsTotal" is read on its own and is never checked against the "goodsImgs" text,
            // so the two may disagree.
            dealer.setGoodsTotal(objJSON.optInt("goodsTotal"));
            dealer.setGoodsImages(objJSON.optString("goodsImgs"));
            dealer.setCorporationUserId(objJSON.optString("corporationUserId"));
            dealers.add(dealer);
        }
        return dealers;
    }

    /**
     * The id is taken from the caller, since this payload has no id of its own. Most keys carry a
     * "company" prefix. "goodses" is stored as raw array text; parseGoodsArray reads that
     * bare-array form. A missing "goodses" is stored as empty text, like the other fields.
     */
    public static Dealer parseDealerDetail(String response, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        Dealer dealer = new Dealer();
        dealer.setId(id);
        dealer.setName(jsonData.optString("companyName"));
        dealer.setAddress(jsonData.optString("companyAddress"));
        dealer.setDesc(jsonData.optString("companyDescription"));
        dealer.setPhone(jsonData.optString("companyPhone"));
        dealer.setEmail(jsonData.optString("companyEmail"));
        dealer.setWebsite(jsonData.optString("companyWebsite"));
        dealer.setScale(jsonData.optString("companyScale"));
        dealer.setCity(jsonData.optString("companyLocation"));
        dealer.setImg1(jsonData.optString("companyImg1"));
        dealer.setImg2(jsonData.optString("companyImg2"));
        dealer.setImg3(jsonData.optString("companyImg3"));
        dealer.setLevel(jsonData.optInt("level"));
        // Coordinates come from the "companyAddress"-prefixed keys here, not from the "address"
        // keys that parseDealers reads. A missing value still becomes NaN.
        dealer.setLongitude(jsonData.optDouble("companyAddressLongitude"));
        dealer.setLatitude(jsonData.optDouble("companyAddressLatitude"));
        dealer.setGoodsList(jsonData.optString("goodses"));
        return dealer;
    }

    /**
     * Like parseModels, but the brand and product context comes from each element's "brandId",
     * "brandName", "productCode" and "productName". One reply can therefore mix models from
     * several brands.
     */
    public static List<Product> parseModelList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("models");
        List<Product> models = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Product model = new Product();
            model.setId(objJSON.optString("id"));
            model.setName(objJSON.optString("name"));
            model.setImg(objJSON.optString("icon"));
            model.setDesc(objJSON.optString("description"));
            model.setH5Url(objJSON.optString("h5Url"));
            if (objJSON.optBoolean("favorited")) {
                model.setFavourite(1);
            }
            model.setCompanyId(objJSON.optString("brandId"));
            model.setBrandName(objJSON.optString("brandName"));
            model.setProductCode(objJSON.optString("productCode"));
            model.setProductName(objJSON.optString("productName"));
            models.add(model);
        }
        return models;
    }

    /**
     * Same mapping as parseModelList, with favourite forced to 1 and "favorited" never read.
     */
    public static List<Product> parseFavouriteModelList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("models");
        List<Product> models = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Product model = new Product();
            model.setId(objJSON.optString("id"));
            model.setName(objJSON.optString("name"));
            model.setImg(objJSON.optString("icon"));
            model.setDesc(objJSON.optString("description"));
            model.setFavourite(1);
            model.setH5Url(objJSON.optString("h5Url"));
            model.setCompanyId(objJSON.optString("brandId"));
            model.setBrandName(objJSON.optString("brandName"));
            model.setProductCode(objJSON.optString("productCode"));
            model.setProductName(objJSON.optString("productName"));
            models.add(model);
        }
        return models;
    }

    /**
     * Builds one model from the "response" object itself rather than from an array. The company id
     * comes from the caller. "parameters" is required, and getJSONArray throws if it is missing.
     */
    public static Product parseProductDetail(String response, String companyId) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        Product model = new Product();
        model.setId(jsonData.optString("id"));
        model.setName(jsonData.optString("name"));
        model.setImg(jsonData.optString("icon"));
        model.setDesc(jsonData.optString("description"));
        model.setCompanyId(companyId);
        model.setH5Url(jsonData.optString("h5Url"));
        JSONArray paramArray = jsonData.getJSONArray("parameters");
        // The array is turned back into text and stored, then parsed again by parseParameterItems.
        // The stored parameter text and the item list therefore come from the same data, and the
        // same call can rebuild the items from the stored text later.
        String param = paramArray.toString();
        model.setParameter(param);
        model.setItems(parseParameterItems(param));
        return model;
    }

    /**
     * null or empty text yields an empty list without any parsing, since TextUtils.isEmpty covers
     * both cases. Any other text must be a JSON array of objects, or the JSONException propagates
     * to the caller.
     */
    public static List<ParameterItem> parseParameterItems(String param) throws JSONException {
        List<ParameterItem> parameterItems;
        if (TextUtils.isEmpty(param)) {
            parameterItems = new ArrayList<>();
        } else {
            JSONArray paramArray = new JSONArray(param);
            parameterItems = new ArrayList<>();
            for (int i = 0; i < paramArray.length(); i++) {
                JSONObject itemJSON = paramArray.getJSONObject(i);
                ParameterItem item = new ParameterItem();
                item.setCategory(itemJSON.optString("category"));
                List<ProductItem> productItems = new ArrayList<>();
                // Each group's row list starts with a header row built from the category alone,
                // followed by one name/value row per element of "items". For example, category
                // "Engine" with items [{"propertyName":"Power","propertyValue":"90"}] gives two
                // rows: the "Engine" header, then "Power"/"90". A group without an "items" array
                // throws.
                ProductItem categoryItem = new ProductItem(itemJSON.optString("category"));
                productItems.add(categoryItem);
                JSONArray itemsArray = itemJSON.getJSONArray("items");
                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject proItemJSON = itemsArray.getJSONObject(j);
                    ProductItem proItem = new ProductItem(proItemJSON.optString("propertyName"), proItemJSON.optString("propertyValue"));
                    productItems.add(proItem);
                }
                item.setItems(productItems);
                parameterItems.add(item);
            }
        }
        return parameterItems;
    }

    /**
     * Reads education JSON text in the format parseUser saves to the session. Parse errors are
     * caught here: the stack trace is printed and the list built so far is returned. Bad text
     * therefore yields an empty or partial list and never throws. Keys map as "eduDate" to
     * graduation time, "school" to school, "specialty" to major and "degree" to degree.
     */
    public static List<Education> parseEducations(String edus) {
        List<Education> educations = new ArrayList<>();
        try {
            JSONArray eduJSON = new JSONArray(edus);
            for (int i = 0; i < eduJSON.length(); i++) {
                JSONObject objJSON = eduJSON.getJSONObject(i);
                Education education = new Education();
                education.setGraduationTime(objJSON.optString("eduDate"));
                education.setGraduationSchool(objJSON.optString("school"));
                education.setMajor(objJSON.optString("specialty"));
                education.setDegree(objJSON.optString("degree"));
                educations.add(education);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return educations;
    }

    /**
     * Error handling is the same as in parseEducations: a JSONException ends the loop and the
     * entries parsed so far are returned. "workCompany", "workPost" and "workContent" map to
     * company name, position and description.
     */
    public static List<Experience> parseExperiences(String exps) {
        List<Experience> experiences = new ArrayList<>();
        try {
            JSONArray expJSON = new JSONArray(exps);
            for (int i = 0; i < expJSON.length(); i++) {
                JSONObject objJSON = expJSON.getJSONObject(i);
                Experience experience = new Experience();
                experience.setCompname(objJSON.optString("workCompany"));
                experience.setPosition(objJSON.optString("workPost"));
                String workDate = objJSON.optString("workDate");
                // "workDate" holds both ends of the period joined by "~". split drops trailing
                // empty strings, so "2015~2018" gives two parts and sets both times. "2015~" gives
                // one part and "2015~2018~x" gives three, and neither time is set in those cases.
                // A missing date reads as empty text, gives one part and sets nothing.
                String[] workDates = workDate.split("~");
                if (workDates.length == 2) {
                    experience.setInTime(workDates[0]);
                    experience.setOutTime(workDates[1]);
                }
                experience.setDesc(objJSON.optString("workContent"));
                experiences.add(experience);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return experiences;
    }

    /**
     * Inverse of parseExperiences: writes the same four keys and joins the in and out times with
     * "~". String concatenation turns a null time into the text "null", so in-time "2015" with no
     * out-time becomes "2015~null", which parseExperiences splits back into "2015" and "null".
     * Each entry has its own try, so an entry whose put fails is left out and the rest are still
     * added.
     */
    public static String experiencesToJson(List<Experience> experiences) {
        JSONArray expArray = new JSONArray();
        for (int i = 0; i < experiences.size(); i++) {
            Experience experience = experiences.get(i);
            JSONObject objJSON = new JSONObject();
            try {
                objJSON.put("workCompany", experience.getCompname());
                objJSON.put("workPost", experience.getPosition());
                objJSON.put("workDate", experience.getInTime() + "~" + experience.getOutTime());
                objJSON.put("workContent", experience.getDesc());
                expArray.put(objJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return expArray.toString();
    }

    /**
     * Builds exactly what experiencesToJson builds but returns the JSONArray object instead of its
     * text. The key names are duplicated between the two, so a change to one must be copied to the
     * other.
     */
    public static JSONArray experiencesToJsonArray(List<Experience> experiences) {
        JSONArray expArray = new JSONArray();
        for (int i = 0; i < experiences.size(); i++) {
            Experience experience = experiences.get(i);
            JSONObject objJSON = new JSONObject();
            try {
                objJSON.put("workCompany", experience.getCompname());
                objJSON.put("workPost", experience.getPosition());
                objJSON.put("workDate", experience.getInTime() + "~" + experience.getOutTime());
                objJSON.put("workContent", experience.getDesc());
                expArray.put(objJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return expArray;
    }

    /**
     * Inverse of parseEducations, using the same four keys. JSONObject.put with a null value
     * removes the key instead of writing null, so a null field is simply absent. parseEducations
     * then reads it back as empty text.
     */
    public static String educationsToJson(List<Education> educations) {
        JSONArray eduArray = new JSONArray();
        for (int i = 0; i < educations.size(); i++) {
            Education education = educations.get(i);
            JSONObject objJSON = new JSONObject();
            try {
                objJSON.put("eduDate", education.getGraduationTime());
                objJSON.put("school", education.getGraduationSchool());
                objJSON.put("specialty", education.getMajor());
                objJSON.put("degree", education.getDegree());
                eduArray.put(objJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return eduArray.toString();
    }

    /**
     * JSONArray-returning twin of educationsToJson. Keep its keys identical so that either output
     * can be read by parseEducations.
     */
    public static JSONArray educationsToJsonArray(List<Education> educations) {
        JSONArray eduArray = new JSONArray();
        for (int i = 0; i < educations.size(); i++) {
            Education education = educations.get(i);
            JSONObject objJSON = new JSONObject();
            try {
                objJSON.put("eduDate", education.getGraduationTime());
                objJSON.put("school", education.getGraduationSchool());
                objJSON.put("specialty", education.getMajor());
                objJSON.put("degree", education.getDegree());
                eduArray.put(objJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return eduArray;
    }

    /**
     * Fills an existing Equipment from an upload reply rather than building a new one. The id
     * prefers "deviceRentId" and falls back to "deviceSaleId" only when the first is empty or
     * missing; with neither key present, the id becomes empty text. Only the id and the three
     * image fields change.
     */
    public static void applyDeviceImages(String images, Equipment equipment) throws JSONException {
        JSONObject jsonObject = new JSONObject(images);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        String rentId = jsonData.optString("deviceRentId");
        String saleId = jsonData.optString("deviceSaleId");
        String id = rentId;
        if (TextUtils.isEmpty(rentId)) {
            id = saleId;
        }
        equipment.setId(id);
        equipment.setImg(jsonData.optString("image"));
        equipment.setImg2(jsonData.optString("image2"));
        equipment.setImg3(jsonData.optString("image3"));
    }

    /**
     * Returns empty text, not null, when "jobId" is missing. Only a malformed reply or a missing
     * "response" object throws.
     */
    public static String getJobId(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        return jsonData.optString("jobId");
    }

    /**
     * Reads "goodses" inside "response", and "goodsId" becomes the id. parseGoodsArray applies the
     * same mapping to bare array text, so key changes belong in both.
     */
    public static List<OnSaleGoods> parseGoodsList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("goodses");
        List<OnSaleGoods> goodses = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            OnSaleGoods goods = new OnSaleGoods();
            goods.setId(objJSON.optString("goodsId"));
            goods.setBrand(objJSON.optString("brand"));
            goods.setModel(objJSON.optString("model"));
            goods.setProduct(objJSON.optString("product"));
            goods.setImg1(objJSON.optString("img1"));
            goods.setImg2(objJSON.optString("img2"));
            goods.setImg3(objJSON.optString("img3"));
            goodses.add(goods);
        }
        return goodses;
    }

    /**
     * Takes bare array text, such as the "goodses" value that parseDealerDetail stores. Empty text
     * is not a valid JSONArray and throws JSONException here, unlike parseParameterItems, which
     * checks for empty text first.
     */
    public static List<OnSaleGoods> parseGoodsArray(String goodses) throws JSONException {
        JSONArray dataArray = new JSONArray(goodses);
        List<OnSaleGoods> goodsList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            OnSaleGoods goods = new OnSaleGoods();
            goods.setId(objJSON.optString("goodsId"));
            goods.setBrand(objJSON.optString("brand"));
            goods.setModel(objJSON.optString("model"));
            goods.setProduct(objJSON.optString("product"));
            goods.setImg1(objJSON.optString("img1"));
            goods.setImg2(objJSON.optString("img2"));
            goods.setImg3(objJSON.optString("img3"));
            goodsList.add(goods);
        }
        return goodsList;
    }

    /**
     * Overwrites the id and all three images of the goods passed in. A missing key overwrites the
     * field with empty text rather than keeping the old value.
     */
    public static void applyGoodsImages(String images, OnSaleGoods goods) throws JSONException {
        JSONObject jsonObject = new JSONObject(images);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        goods.setId(jsonData.optString("goodsId"));
        goods.setImg1(jsonData.optString("img1"));
        goods.setImg2(jsonData.optString("img2"));
        goods.setImg3(jsonData.optString("img3"));
    }

    /**
     * Only the three company images change, and any other CompanyInfo data is left as it was. A
     * missing key still overwrites its image with empty text.
     */
    public static void applyCompanyImages(String images, CompanyInfo companyInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject(images);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        companyInfo.setImg1(jsonData.optString("companyImg1"));
        companyInfo.setImg2(jsonData.optString("companyImg2"));
        companyInfo.setImg3(jsonData.optString("companyImg3"));
    }

    /**
     * Educations and experiences are kept as raw JSON text, like the user's own in parseUser, for
     * later reading through parseEducations and parseExperiences. A missing array is kept as the
     * text of an empty array, "[]", which the DAOs store and those read as an empty list.
     */
    public static List<Talent> parseTalents(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        // "jobEmployees" is required and getJSONArray throws without it. Each element yields one
        // Talent in array order, with "tel" kept as the phone text under its own name.
        JSONArray dataArray = jsonData.getJSONArray("jobEmployees");
        List<Talent> talents = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Talent talent = new Talent();
            talent.setId(objJSON.optString("id"));
            talent.setUpdateDate(objJSON.optString("updateDate"));
            talent.setTel(objJSON.optString("tel"));
            talent.setEmail(objJSON.optString("email"));
            talent.setName(objJSON.optString("name"));
            talent.setSex(objJSON.optString("sex"));
            talent.setAvatar(objJSON.optString("avatar"));
            talent.setBirth(objJSON.optString("birth"));
            talent.setDegree(objJSON.optString("degree"));
            talent.setDateOfWork(objJSON.optString("dateOfWork"));
            talent.setExpectedSalary(objJSON.optString("expectedSalary"));
            talent.setExpectedPost(objJSON.optString("expectedPost"));
            talent.setCategory(objJSON.optString("category"));
            talent.setLiveCity(objJSON.optString("liveCity"));
            talent.setEducations(objJSON.optString("educations", "[]"));
            talent.setExperiences(objJSON.optString("experiences", "[]"));
            talents.add(talent);
        }
        return talents;
    }

    /**
     * Uses the same field mapping as parseTalents but reads "jobCandidates". The two field lists
     * are separate copies and have to be kept in step by hand.
     */
    public static List<Talent> parseTalentCandidates(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject jsonData = jsonObject.getJSONObject("response");
        JSONArray dataArray = jsonData.getJSONArray("jobCandidates");
        List<Talent> talents = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject objJSON = dataArray.getJSONObject(i);
            Talent talent = new Talent();
            talent.setId(objJSON.optString("id"));
            talent.setUpdateDate(objJSON.optString("updateDate"));
            talent.setTel(objJSON.optString("tel"));
            talent.setEmail(objJSON.optString("email"));
            talent.setName(objJSON.optString("name"));
            talent.setSex(objJSON.optString("sex"));
            talent.setAvatar(objJSON.optString("avatar"));
            talent.setBirth(objJSON.optString("birth"));
            talent.setDegree(objJSON.optString("degree"));
            talent.setDateOfWork(objJSON.optString("dateOfWork"));
            talent.setExpectedSalary(objJSON.optString("expectedSalary"));
            talent.setExpectedPost(objJSON.optString("expectedPost"));
            talent.setCategory(objJSON.optString("category"));
            talent.setLiveCity(objJSON.optString("liveCity"));
            talent.setEducations(objJSON.optString("educations", "[]"));
            talent.setExperiences(objJSON.optString("experiences", "[]"));
            talents.add(talent);
        }
        return talents;
    }

}
