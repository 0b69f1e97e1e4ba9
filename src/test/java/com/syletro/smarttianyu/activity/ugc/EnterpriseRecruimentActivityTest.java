/*
 * Robolectric tests for the company's own job-post screen, run with the TestServer rule and a
 * company session that is set up before each test. Each test builds the activity and polls with
 * TestServer.until until the job list holds the two seeded posts. It then drives row buttons, the
 * tab bar or the top bar. It checks both the adapter and the server's stored posts, the latter
 * read through myJobsFromServer. Activities that the screen would launch are read from the
 * Robolectric shadow instead of being started.
 */
package com.syletro.smarttianyu.activity.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.ReceivedTalentsActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.ResponseParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseRecruimentActivityTest {
    /**
     * Username of the company account that every test acts as; the assertions expect the server to
     * hold two posts for it at the start.
     */
    private static final String COMPANY = "13900000001";

    @Rule
    public TestServer server = new TestServer();

    /**
     * Runs before each test: it writes a type 1 user into the shared UserSession singleton, so the
     * activity opens already logged in.
     */
    @Before
    public void logIn() {
        User user = new User();
        user.setUsername(COMPANY);
        user.setType(1);
        // The session's existing user object is filled by copy, and the username is also set on
        // the session itself, since the session keeps it apart from the user object.
        UserSession.getInstance().user.copy(user);
        UserSession.getInstance().setUsername(COMPANY);
    }

    @Test
    public void listsOwnPostsDeletesOneAndAddsWithoutExtras() throws Exception {
        // setup() takes the activity through create, start and resume, which starts the list load.
        EnterpriseRecruimentActivity activity = Robolectric.buildActivity(EnterpriseRecruimentActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.ep_recruitment_list);
        // The posts arrive asynchronously, so the adapter can still be null here; wait for both
        // rows.
        TestServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        assertEquals("测量工程师", ((Recruitment) adapter.getItem(0)).getTitle());
        assertEquals("仪器维修技术员", ((Recruitment) adapter.getItem(1)).getTitle());

        // Builds a standalone row for position 0 with a throwaway parent, so its delete button can
        // be clicked without laying out the ListView.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.btn_recruitment_del).performClick();
        // The row leaves only after the delete completes, so poll until one row remains; that row
        // must be the second post.
        TestServer.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("仪器维修技术员", ((Recruitment) list.getAdapter().getItem(0)).getTitle());
        // Checks on the server too: only id "2" is left, which proves the delete went to the first
        // post's id.
        List<Recruitment> left = ResponseParser.parseJobsKeyedByJobId(myJobsFromServer());
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).getId());

        // The add button must open the add screen with no extras, the form it takes for a new
        // post, not an edit.
        activity.findViewById(R.id.topbar_add).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterpriseRecruitmentAddActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
    }

    @Test
    public void postsDeletedInQuickSuccessionBothLeave() throws Exception {
        EnterpriseRecruimentActivity activity = Robolectric.buildActivity(EnterpriseRecruimentActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.ep_recruitment_list);
        TestServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Both rows are built before any delete, while positions 0 and 1 still mean the two
        // original posts.
        View first = list.getAdapter().getView(0, null, new FrameLayout(activity));
        View second = list.getAdapter().getView(1, null, new FrameLayout(activity));
        first.findViewById(R.id.btn_recruitment_del).performClick();
        // The first reply comes in before the second tap, and is handled first.
        Thread.sleep(300);
        second.findViewById(R.id.btn_recruitment_del).performClick();
        // Both deletes must land, both in the list and on the server.
        TestServer.until(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, ResponseParser.parseJobsKeyedByJobId(myJobsFromServer()).size());
    }

    @Test
    public void resumeTabListsPostsWithResumesAndOpensThem() throws Exception {
        EnterpriseRecruimentActivity activity = Robolectric.buildActivity(EnterpriseRecruimentActivity.class).setup().get();
        final ListView jobs = (ListView) activity.findViewById(R.id.ep_recruitment_list);
        TestServer.until(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 2);

        ((RadioButton) activity.findViewById(R.id.tab_resumes)).performClick();
        // Runs the main-looper work queued by the tab click before checking visibility.
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs hides the job list.
        assertEquals(View.GONE, jobs.getVisibility());
        final ListView posts = (ListView) activity.findViewById(R.id.recruitment_list);
        // The resume-tab list loads on its own request, so wait for its first rows.
        TestServer.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 0);
        Recruitment first = (Recruitment) posts.getAdapter().getItem(0);
        // The first post in this tab has one resume.
        assertEquals(1, first.getResumeTotal());

        // A row click must open ReceivedTalentsActivity with that post's id in the "id" extra.
        shadowOf(posts).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceivedTalentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getId(), next.getStringExtra("id"));
    }

    /**
     * Asks the server for COMPANY's own posts (mine=1) and blocks until the reply arrives. The
     * one-element array lets the anonymous observer hand the reply back, and the raw observer type
     * is why the value is cast from Object.
     */
    private String myJobsFromServer() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", COMPANY);
        params.put("mine", "1");
        final String[] reply = new String[1];
        ApiClient.getInstance().postJson("getJobInfos", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                reply[0] = (String) o;
            }
        });
        // Polls until onNext has stored a reply; the loop doesn't end unless one arrives.
        TestServer.until(() -> reply[0] != null);
        return reply[0];
    }
}
