/*
 * Fetches replies from the TestServer rule's server, parses them with ResponseParser, stores them
 * through the DAOs, and reads them back to check that fields survive the whole path. fetch posts a
 * request, polls until the reply arrives, and requires a message code of 0 before returning the
 * raw JSON. Other tests parse hand-written JSON to cover entries that lack optional arrays and the
 * order of brands that share a first letter, and they run the startup product tasks to check that
 * overlapping lists are not stored twice.
 */
package com.syletro.smarttianyu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.TalentDetailActivity;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.TalentDao;
import com.syletro.smarttianyu.database.TalentListDao;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.model.ParameterItem;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.startup.StartupTasks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Replies of the stand-in server parsed into models, stored by the DAOs and read back. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Rule
    public TestServer server = new TestServer();

    private String fetch(String method, HashMap<String, String> params) throws Exception {
        final String[] reply = new String[1];
        // A ProgressObserver with no dialog; postJson emits the reply body as a String.
        ApiClient.getInstance().postJson(method, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                reply[0] = (String) o;
            }
        });
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        // A message code of 0 is treated as a successful reply; any other code fails the test
        // here.
        assertEquals(0, ResponseParser.getMsgCode(reply[0]));
        return reply[0];
    }

    @Test
    public void hotModelsAndDetailAreStoredAndReadBack() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "guest");
        List<Product> hot = ResponseParser.parseModelList(fetch("getRecommendHotProducts", params));
        ProductDao.getInstance().saveProductList(hot);
        params.put("modelId", "1");
        // The detail is applied after the list has been saved, so product 1 already has a stored
        // row to update.
        ProductDao.getInstance().updateProduct(ResponseParser.parseProductDetail(fetch("getModelDetail", params), "1"));

        Product stored = ProductDao.getInstance().getProductById("1");
        assertEquals("XT-R2 智能全站仪", stored.getName());
        assertEquals("星图测绘", stored.getBrandName());
        assertEquals("全站仪", stored.getProductName());
        assertTrue(stored.getImg().endsWith("/files/p1.png"));
        List<ParameterItem> parameters = stored.getItems();
        // The detail has two parameter groups; the second group's first row carries the section,
        // and its third row carries the value checked.
        assertEquals(2, parameters.size());
        assertEquals("测距", parameters.get(1).getItems().get(0).section);
        assertEquals("2mm+2ppm", parameters.get(1).getItems().get(2).parameter);
        // Ids 1, 3, 4 and 6 must all be stored, so the count read back equals the size of the hot
        // list.
        assertEquals(hot.size(), ProductDao.getInstance().getProductsByIds(new String[]{"1", "3", "4", "6"}).size());
    }

    @Test
    public void hotAndNewProductsFetchedTogetherAtStartAreStoredOnce() throws Exception {
        // XT-R2 (brand 1) and YJ-G5 (brand 2) are in both lists, saved on two worker threads.
        ProductDao.getInstance().deleteByCompanyId("1");
        ProductDao.getInstance().deleteByCompanyId("2");
        // Each task counts the latch down once; run is called directly, so any threading happens
        // inside the tasks, and await blocks until both have finished.
        CountDownLatch latch = new CountDownLatch(2);
        new StartupTasks.HotProductTask(latch).run();
        new StartupTasks.NewProductTask(latch).run();
        latch.await();
        // Products 1 and 4 appear in both lists, yet exactly two rows must come back.
        assertEquals(2, ProductDao.getInstance().getProductsByIds(new String[]{"1", "4"}).size());
    }

    @Test
    public void secondNewsPageIsStoredAndReadBack() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "guest");
        // Start 2 with offset 2 asks for the second page of two items.
        params.put("start", "2");
        params.put("offset", "2");
        NewsDao.getInstance().deleteAll();
        NewsDao.getInstance().saveNewsList(ResponseParser.parseNewsList(fetch("getIndustryInfos", params)));

        // The table was emptied first, so local page 0 holds exactly the fetched page.
        List<News> page = NewsDao.getInstance().getNewsPage(0);
        assertEquals(2, page.size());
        assertEquals("2024年测绘地理信息产业报告发布", page.get(0).getTitle());
        assertEquals("行业协会", page.get(0).getFrom());
        assertTrue(page.get(0).getThumbnail().endsWith("/files/p2.png"));
        assertEquals("实景三维中国建设加速推进", NewsDao.getInstance().getNewsById("3").getTitle());
    }

    @Test
    public void entriesWithoutTheirOptionalArraysAreParsed() throws Exception {
        // A dealer with no goods, and people who have not filled in their education or experience.
        String dealers = "{\"response\":{\"dealers\":[{\"id\":\"12\",\"name\":\"北京远景\"}]}}";
        // The dealer list and the dealer detail both parse without a goods array.
        assertEquals("北京远景", ResponseParser.parseDealers(dealers).get(0).getName());
        String detail = "{\"response\":{\"companyName\":\"北京远景\"}}";
        assertEquals("北京远景", ResponseParser.parseDealerDetail(detail, "12").getName());
        String people = "[{\"id\":\"5\",\"name\":\"赵敏\"}]";
        List<Talent> talents = ResponseParser.parseTalents("{\"response\":{\"jobEmployees\":" + people + "}}");
        assertEquals("赵敏", talents.get(0).getName());
        List<Talent> candidates = ResponseParser.parseTalentCandidates("{\"response\":{\"jobCandidates\":" + people + "}}");
        // Stored as the talent list and the received list store them, then opened from each.
        TalentListDao.getInstance().saveAll(talents);
        TalentDao.getInstance().saveTalents(candidates);
        // Types 10 and 11 open person 5 from the two stores filled above; in both, the missing
        // education and experience arrays must give empty lists.
        for (int type : new int[]{10, 11}) {
            TalentDetailActivity a = Robolectric.buildActivity(TalentDetailActivity.class,
                    new Intent().putExtra("id", "5").putExtra("type", type)).setup().get();
            assertEquals(0, ((ListView) a.findViewById(R.id.edu_list)).getCount());
            assertEquals(0, ((ListView) a.findViewById(R.id.experience_list)).getCount());
        }
    }

    @Test
    public void brandsOfOneLetterKeepTheServerOrderInTheCatalogue() throws Exception {
        // Two brands share the first letter '#' and one has 'A', listed by the server in that
        // order.
        String reply = "{\"response\":{\"brands\":[{\"id\":\"7\",\"name\":\"3D测绘\",\"firstLetter\":\"#\"},"
                + "{\"id\":\"8\",\"name\":\"5G定位\",\"firstLetter\":\"#\"},{\"id\":\"9\",\"name\":\"奥维\",\"firstLetter\":\"A\"}]}}";
        List<Company> brands = ResponseParser.parseBrands(reply, "1001");
        // The comparator puts 'A' before '#'. Collections.sort is stable, so the two '#' brands
        // keep the server's order: after sorting, 3D comes before 5G, just as in the reply.
        Collections.sort(brands, AppUtils.COMPANY_SORT_COMPARATOR);
        assertEquals("奥维", brands.get(0).getName());
        assertEquals("3D测绘", brands.get(1).getName());
        assertEquals("5G定位", brands.get(2).getName());
    }
}
