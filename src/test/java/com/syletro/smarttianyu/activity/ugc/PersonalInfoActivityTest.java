/*
 * Tests the resume screen and the screens that add or edit its education and experience entries.
 * login signs in through the API and stores the user in both the session and UserDao, so the
 * screens find the seeded resume locally. Each test opens PersonalInfoActivity, captures the
 * intent that a button starts and runs the editor from it as a separate activity. It then resumes
 * the resume screen to see the change. Pausing before the editor and resuming after it stand in
 * for leaving and returning to the screen.
 */
package com.syletro.smarttianyu.activity.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.database.UserDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Education;
import com.syletro.smarttianyu.model.Experience;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.ResponseParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The resume screen and its two entry editors, as seed user 13800000001. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Logs in through the API and stores the user as LoginActivity does after a login. */
    private static void login() throws Exception {
        // Holds the reply that the anonymous observer writes; a local variable could not be
        // assigned from inside it.
        final String[] reply = new String[1];
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000001");
        params.put("passwd", AppUtils.md5(AppUtils.base64Encode("123456")));
        ApiClient.getInstance().postJson("login", params).subscribe(new ProgressObserver<String>() {
            @Override
            public void onNext(String response) {
                reply[0] = response;
            }
        });
        // Polls until the login reply is in before it is parsed.
        TestServer.until(() -> reply[0] != null);
        User user = ResponseParser.parseUser(reply[0]);
        UserSession.getInstance().user.copy(user);
        UserSession.getInstance().setUsername(user.getUsername());
        // Also saves the user to the local database, where the resume screens read education and
        // experience entries.
        UserDao.getInstance().saveUser(user);
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addEducationAndSaveResumeToServer() throws Exception {
        login();
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        PersonalInfoActivity resume = controller.get();
        // The name field starts with the seeded user's name.
        assertEquals("张伟", ((EditText) resume.findViewById(R.id.name_edit)).getText().toString());
        ListAdapter educations = ((ListView) resume.findViewById(R.id.edu_list)).getAdapter();
        // The seed data gives one education and two experiences.
        assertEquals(1, educations.getCount());
        assertEquals(2, ((ListView) resume.findViewById(R.id.experience_list)).getAdapter().getCount());

        resume.findViewById(R.id.btn_add_education).performClick();
        Intent intent = shadowOf(resume).getNextStartedActivity();
        assertEquals(EducationAddActivity.class.getName(), intent.getComponent().getClassName());
        // The resume screen is paused while the editor runs, so that the resume call below runs
        // its onResume again.
        controller.pause();
        // The editor is built from the captured intent, so it sees exactly the extras that the
        // resume screen sent.
        EducationAddActivity add = Robolectric.buildActivity(EducationAddActivity.class, intent).setup().get();
        type(add, R.id.graduation_time_edit, "2016.06");
        type(add, R.id.school_edit, "同济大学");
        type(add, R.id.major_edit, "测绘科学与技术");
        type(add, R.id.degree_edit, "硕士");
        add.findViewById(R.id.btn_save).performClick();
        // Saving an entry closes the editor at once, without waiting on the server.
        assertTrue(add.isFinishing());
        // Back on the resume screen, the adapter fetched earlier must now show the new entry; the
        // same adapter object is checked.
        controller.resume();
        // Newest graduation first.
        assertEquals(2, educations.getCount());
        assertEquals("同济大学", ((Education) educations.getItem(0)).getGraduationSchool());

        type(resume, R.id.name_edit, "张伟伟");
        // Saving the resume sends it to the server, and the screen closes only after that, so poll
        // for finishing.
        resume.findViewById(R.id.btn_save).performClick();
        TestServer.until(() -> resume.isFinishing());

        // A second login reloads the user from the server, so the checks below see what was stored
        // there: the new name, two educations with the 2016.06 one first, and experiences still at
        // two.
        login();
        assertEquals("张伟伟", UserSession.getInstance().user.getName());
        List<Education> stored = UserSession.getInstance().getEducations();
        assertEquals(2, stored.size());
        assertEquals("2016.06", stored.get(0).getGraduationTime());
        assertEquals(2, UserSession.getInstance().getExperiences().size());
    }

    @Test
    public void editExperienceThroughAdapterButton() throws Exception {
        login();
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        PersonalInfoActivity resume = controller.get();
        ListView list = (ListView) resume.findViewById(R.id.experience_list);
        // Latest out time first: row 0 is the 2018.07~2024.04 job.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_experience_edit).performClick();
        Intent intent = shadowOf(resume).getNextStartedActivity();
        // The edit button passes the row's position, 0, as the "index" extra.
        assertEquals(0, intent.getIntExtra("index", -1));
        controller.pause();
        ExperienceAddActivity edit = Robolectric.buildActivity(ExperienceAddActivity.class, intent).setup().get();
        // The editor opens filled with that entry's current position.
        assertEquals("技术支持", ((EditText) edit.findViewById(R.id.position_edit)).getText().toString());
        type(edit, R.id.position_edit, "技术经理");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        controller.resume();

        // Still two rows, so the edit replaced the entry instead of adding one.
        assertEquals(2, list.getAdapter().getCount());
        Experience first = (Experience) list.getAdapter().getItem(0);
        assertEquals("技术经理", first.getPosition());
        // The in time is unchanged; only the position was edited.
        assertEquals("2018.07", first.getInTime());
    }
}
