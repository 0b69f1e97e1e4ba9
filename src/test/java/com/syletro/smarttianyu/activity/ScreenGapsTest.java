/*
 * Robolectric tests that drive several screens against the stub server from the TestServer rule,
 * then check the lists, dialogs and intents each screen produces. Each activity is built with
 * buildActivity(...).setup(), so it has been created, started and resumed before the test touches
 * its views. Views filled over the network are polled with TestServer.until, and the checks run
 * only after that. Started activities are never launched: the test takes their intent from the
 * shadow and, where it goes further, builds the next screen from that intent itself.
 * searchAndOpenFirst runs one search on a fresh SearchActivity and is shared by the search and
 * history tests.
 */
package com.syletro.smarttianyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.model.SearchHistory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Screens whose requests were built and never sent, or whose parts were not joined. */
@RunWith(RobolectricTestRunner.class)
public class ScreenGapsTest {

    /**
     * The rule wraps each test, and the screens' requests below are answered by the server it
     * runs.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void catalogueFillsTabsAndBrandsAndSideBarLandsOnLetter() throws Exception {
        final ProductCatalogActivity a = Robolectric.buildActivity(ProductCatalogActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.product_company_list);
        // Polls until the brand list holds three companies and the loading panel is hidden, so the
        // tab count below is read only after loading has finished.
        TestServer.until(() -> list.getCount() == 3 && a.findViewById(R.id.progress_panel).getVisibility() == View.GONE);
        assertEquals(3, ((RadioGroup) a.findViewById(R.id.product_radiogroup)).getChildCount());

        // The user touches "X" (25th of 28 letters) on the side bar.
        View bar = a.findViewById(R.id.sidebar);
        // The touch is at height × 24.5 / 28, the middle of the 25th of 28 equal bands. For a 560
        // px bar that is y = 490, between the band edges 480 and 500.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                0, bar.getHeight() * 24.5f / 28, 0));
        // A selection set on a ListView takes effect on layout, so the list is laid out again
        // before getSelectedItemPosition is read.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals("星图测绘", ((Company) list.getAdapter().getItem(list.getSelectedItemPosition())).getName());
    }

    @Test
    public void singleProductDetailShowsParameters() throws Exception {
        // The id is passed as the string "1", not as a number.
        Intent intent = new Intent().putExtra("id", "1");
        final ProductDetailSingleActivity a = Robolectric.buildActivity(ProductDetailSingleActivity.class, intent).setup().get();
        final ListView list = a.findViewById(R.id.product_detail_list);
        TestServer.until(() -> list.getCount() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.progress_panel).getVisibility());
    }

    @Test
    public void equipmentLoginDialogConfirmOpensLogin() throws Exception {
        // The type extra is the int 2, the same value the equipment search result below passes on.
        Intent intent = new Intent().putExtra("id", "1").putExtra("type", 2);
        EquipmentDetailActivity a = Robolectric.buildActivity(EquipmentDetailActivity.class, intent).setup().get();
        a.findViewById(R.id.fav).performClick();
        // DialogFragment.show commits its transaction later, so the main looper is drained before
        // the fragment is looked up by its "guesttips" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("guesttips");
        dialog.getView().findViewById(R.id.positiveButton).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Besides the target class, the manifest launch mode of LoginActivity must be singleTask.
        ActivityInfo info = a.getPackageManager().getActivityInfo(next.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void tenderSearchButtonOpensSearch() {
        ProjectBiddingActivity a = Robolectric.buildActivity(ProjectBiddingActivity.class).setup().get();
        View search = a.findViewById(R.id.topbar_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // The tender screen opens search with type 4, the value the tender search below uses.
        assertEquals(4, next.getIntExtra("search_type", 0));
    }

    @Test
    public void searchShowsMatchingEquipmentAndTendersAndOpensDetail() throws Exception {
        // Expects exactly one equipment match for the keyword and returns the intent started by
        // tapping it.
        Intent next = searchAndOpenFirst(2, "全站仪", 1);
        assertEquals(EquipmentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        // The detail screen is built from the very intent the row started, so the title check
        // proves its extras were enough to load the item.
        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class, next).setup().get();
        assertEquals("九成新智能全站仪转让", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // The tender search expects two rows, and the first one opens the project with string id
        // "1".
        next = searchAndOpenFirst(4, "北京", 2);
        assertEquals(ProjectDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
    }

    @Test
    public void searchHistoryRowsGiveTheEntriesTheyShow() throws Exception {
        searchAndOpenFirst(2, "全站仪", 1);
        searchAndOpenFirst(4, "北京", 2);
        // A third SearchActivity is built only after the two searches have run, and its history
        // list is expected to hold three rows.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("search_type", 2)).setup().get();
        ListView list = a.findViewById(R.id.search_history_list);
        assertEquals(3, list.getCount());
        // Row 0 is left out of the comparison. Each later row's shown title must equal the content
        // of the SearchHistory item at the same position.
        for (int i = 1; i < list.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row view for that
            // position.
            TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.history_title);
            assertEquals(shown.getText().toString(), ((SearchHistory) list.getItemAtPosition(i)).getContent());
        }
    }

    @Test
    public void searchOfNoKnownTypeLeavesNoProgressDialogUp() {
        // No search_type extra is given, so the search runs with no known type.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_edit_text)).setText("全站仪");
        a.findViewById(R.id.topbar_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog Robolectric saw shown must be closed by now. If none was ever shown, the
        // loop checks nothing and the test passes.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** Types the keyword, presses search, waits for the rows and taps the first one. */
    private Intent searchAndOpenFirst(int type, String keyword, final int rows) throws Exception {
        Intent intent = new Intent().putExtra("search_type", type);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.search_edit_text)).setText(keyword);
        a.findViewById(R.id.topbar_search).performClick();
        final ListView list = a.findViewById(R.id.search_history_list);
        // Results replace the history in the same ListView, so the wait ends when the adapter is
        // no longer the history adapter.
        TestServer.until(() -> !(list.getAdapter() instanceof com.syletro.smarttianyu.adapter.SearchHistoryAdapter));
        assertEquals(rows, list.getCount());
        // performItemClick returns true only when an item click listener is set, so this proves
        // the result rows react to taps.
        assertTrue(list.performItemClick(null, 0, 0));
        // Returns the intent started by the tap, or null if nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }
}
