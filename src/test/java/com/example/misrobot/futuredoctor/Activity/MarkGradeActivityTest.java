/*
 * Drives MarkGradeActivity, the score sheet screen, under Robolectric with both its "mark" and
 * "course" tags. It loads the sheet named in the intent JSON, lets items be scored in a sectioned
 * list, and submits the total. open stores the site and builds the activity from a sheet with the
 * given code, and loaded waits for the list's ContentAdapter, since the sheet arrives after setup.
 * Tests check totals, button states, the submitted JSON the server records, the failure and
 * give-up dialogs, and the result code: 3 for mark and 2 for course, which MainActivity turns into
 * a page message.
 */
package com.example.misrobot.futuredoctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Adapter.ContentAdapter;
import com.example.misrobot.futuredoctor.AppRun;
import com.example.misrobot.futuredoctor.Bean.Item;
import com.example.misrobot.futuredoctor.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import PinnedHeaderListView.PinnedHeaderListView;

@RunWith(RobolectricTestRunner.class)
public class MarkGradeActivityTest extends AppRun {

    /**
     * Builds the intent JSON for one examinee, where only scoresheetcode varies. MARK-001 and
     * COURSE-001 load sheets; NO-SUCH-SHEET fails to load.
     */
    private static String sheet(String code) {
        return "{\"examineeid\":\"E100\",\"examid\":\"X1\",\"placeid\":\"P3\",\"placeroomnum\":\"301\",\"dispalyname\":\"第一考站\","
                + "\"examinerid\":\"T9\",\"scoresheetcode\":\"" + code + "\",\"scoretype\":\"1\",\"learnid\":\"L1\","
                + "\"stuname\":\"李明\",\"learnname\":\"无菌操作\"}";
    }

    private MarkGradeActivity open(String tag, String code) {
        storeSite("北京协和医院");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkGradeActivity.class)
                .putExtra("Tag", tag).putExtra("MarkGradeActivity", sheet(code));
        return Robolectric.buildActivity(MarkGradeActivity.class, intent).setup().get();
    }

    /**
     * The adapter is set only once the sheet has loaded, so a null adapter means the load is still
     * pending.
     */
    private static ContentAdapter loaded(MarkGradeActivity activity) {
        PinnedHeaderListView list = activity.findViewById(R.id.lv_content);
        waitUntil("the score sheet", () -> list.getAdapter() != null);
        return (ContentAdapter) list.getAdapter();
    }

    private static String text(MarkGradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks submit, then the confirm button of the dialog that submit opens.
     */
    private static void submit(MarkGradeActivity activity) {
        click(activity.findViewById(R.id.btnSubmit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_submit));
    }

    /**
     * MARK-001 shows six rows: two section headers and four items. Adding to M1 stops at 2.0, one
     * add on M3 gives 0.5, and one reduce on M2 takes it from 3 to 2.0, so 2.0 + 2.0 + 0.0 + 0.5 =
     * 4.5. The sheet is submitted with status "1" and the activity finishes with result 3.
     */
    @Test
    public void markSheetIsScoredAndSubmitted() throws Exception {
        MarkGradeActivity activity = open("mark", "MARK-001");
        ContentAdapter adapter = loaded(activity);
        ListView parent = activity.findViewById(R.id.lv_content);
        assertEquals("李明", text(activity, R.id.Candidate_name));
        assertEquals("无菌操作", text(activity, R.id.toobar_title));
        // Two sections: 术前准备 holds M1, M2 and the later row M4, 操作过程 holds M3.
        assertEquals(6, adapter.getCount());
        assertTrue(adapter.isSectionHeader(0));
        assertEquals("术前准备", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("清点器械", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.txt_step)).getText().toString());
        assertTrue(adapter.isSectionHeader(4));
        // The deducting item M2 starts at its full 3 points; the full 10.5 rounds up.
        assertEquals("3.0", text(activity, R.id.Candidate_socre));
        assertEquals("/满分11分", text(activity, R.id.Full_marks_socre));

        View m1 = adapter.getView(1, null, parent);
        assertFalse(m1.findViewById(R.id.btn_reduce).isEnabled());
        m1.findViewById(R.id.btn_add).performClick();
        m1.findViewById(R.id.btn_add).performClick();
        // callOnClick runs the listener even on a disabled button, and the score still stays 2.0,
        // so the click handler itself keeps the cap.
        m1.findViewById(R.id.btn_add).callOnClick();
        assertEquals("2.0", ((TextView) m1.findViewById(R.id.txt_socre)).getText().toString());
        assertFalse(m1.findViewById(R.id.btn_add).isEnabled());
        View m3 = adapter.getView(5, null, parent);
        m3.findViewById(R.id.btn_add).performClick();
        View m2 = adapter.getView(2, null, parent);
        assertFalse(m2.findViewById(R.id.btn_add).isEnabled());
        m2.findViewById(R.id.btn_reduce).performClick();
        assertTrue(m2.findViewById(R.id.btn_add).isEnabled());
        assertEquals("4.5", text(activity, R.id.Candidate_socre));

        click(activity.findViewById(R.id.btnSubmit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("李明", ((TextView) confirm.findViewById(R.id.txt_dialog_name)).getText().toString());
        assertEquals("无菌操作", ((TextView) confirm.findViewById(R.id.txt_dialog_Subject)).getText().toString());
        assertEquals("4.5分", ((TextView) confirm.findViewById(R.id.txt_dialog_Socre)).getText().toString());
        click(confirm.findViewById(R.id.btn_submit_submit));
        waitUntil("the submission", activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());

        // Items are sent in list order, so M4 from the first section comes before M3. An unscored
        // item is sent as 0.0, and M3, scored by add, carries a scoretime.
        JsonObject sent = server.submissions().get(0);
        assertEquals("grade/submitckscore", sent.get("command").getAsString());
        assertEquals("4.5", sent.get("totalscore").getAsString());
        assertEquals("E100", sent.get("examineeid").getAsString());
        assertEquals("1", sent.get("status").getAsString());
        // Both times must use the yyyy-MM-dd HH:mm:ss layout.
        assertTrue(sent.get("begintime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(sent.get("endtime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JsonArray items = sent.getAsJsonArray("scoreitems");
        assertEquals(4, items.size());
        assertEquals("M1", items.get(0).getAsJsonObject().get("itemno").getAsString());
        assertEquals("2.0", items.get(0).getAsJsonObject().get("score").getAsString());
        assertEquals("2.0", items.get(1).getAsJsonObject().get("score").getAsString());
        assertEquals("M4", items.get(2).getAsJsonObject().get("itemno").getAsString());
        assertEquals("0.0", items.get(2).getAsJsonObject().get("score").getAsString());
        assertEquals("0.5", items.get(3).getAsJsonObject().get("score").getAsString());
        assertTrue(items.get(3).getAsJsonObject().has("scoretime"));
    }

    /**
     * While submissions fail, the failure dialog's button2 closes it without finishing and nothing
     * is recorded. After a second failure, button1 retries once failing is switched off, which
     * records one submission and finishes with result 3.
     */
    @Test
    public void failedSubmissionOffersARetry() {
        server.setFailSubmissions(true);
        MarkGradeActivity activity = open("mark", "MARK-001");
        loaded(activity);
        submit(activity);
        waitUntil("the failure dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && niftyButton(ShadowDialog.getLatestDialog(), "button1") != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("提交成绩失败!", ((TextView) niftyButton(failed, "message")).getText().toString());
        click(niftyButton(failed, "button2"));
        assertFalse(activity.isFinishing());
        assertTrue(server.submissions().isEmpty());

        submit(activity);
        waitUntil("the second failure dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && niftyButton(ShadowDialog.getLatestDialog(), "button1") != null);
        server.setFailSubmissions(false);
        click(niftyButton(ShadowDialog.getLatestDialog(), "button1"));
        waitUntil("the retried submission", activity::isFinishing);
        assertEquals(1, server.submissions().size());
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    /**
     * An unknown code fails to load. button1 retries and fails again, and button2 gives up,
     * finishing with result 3 although nothing was scored.
     */
    @Test
    public void unknownSheetOffersRetryAndGiveUp() {
        MarkGradeActivity activity = open("mark", "NO-SUCH-SHEET");
        waitUntil("the load failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("获取评分表失败", ((TextView) niftyButton(failed, "alertTitle")).getText().toString());
        click(niftyButton(failed, "button1"));
        waitUntil("the second load failure", () -> ShadowDialog.getLatestDialog().isShowing());
        click(niftyButton(ShadowDialog.getLatestDialog(), "button2"));
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    /**
     * A reply of {} for the item list counts as a failed load and shows the same dialog.
     */
    @Test
    public void courseSheetAnswerWithoutTheListOffersRetry() {
        replyWith("/misrobot-service/grade/getgradeitemlist", "{}");
        open("course", "COURSE-001");
        waitUntil("the load failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("获取评分表失败", ((TextView) niftyButton(ShadowDialog.getLatestDialog(), "alertTitle")).getText().toString());
    }

    /**
     * Back opens a dialog. btn_cancle keeps the sheet open, and btn_give_up finishes with result
     * 3.
     */
    @Test
    public void backKeyAsksBeforeGivingUp() {
        MarkGradeActivity activity = open("mark", "MARK-001");
        loaded(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_give_up));
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    /**
     * COURSE-001 shows four rows. The total starts at 6.0 and one add on C1 makes it 7.0.
     * Submitting sends status "2" with the total and finishes with result 2.
     */
    @Test
    public void courseSheetTakesTheSamePathsWithTheCourseResult() {
        MarkGradeActivity activity = open("course", "COURSE-001");
        ContentAdapter adapter = loaded(activity);
        ListView parent = activity.findViewById(R.id.lv_content);
        assertEquals(4, adapter.getCount());
        // C2 deducts from 6.
        assertEquals("6.0", text(activity, R.id.Candidate_socre));
        assertEquals("/满分10分", text(activity, R.id.Full_marks_socre));
        View c1 = adapter.getView(1, null, parent);
        c1.findViewById(R.id.btn_add).performClick();
        assertEquals("7.0", text(activity, R.id.Candidate_socre));
        // C2 has no unit score, so reduce keeps it.
        adapter.getView(3, null, parent).findViewById(R.id.btn_reduce).performClick();
        assertEquals("7.0", text(activity, R.id.Candidate_socre));
        submit(activity);
        waitUntil("the submission", activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        JsonObject sent = server.submissions().get(0);
        assertEquals("COURSE-001", sent.get("scoresheetcode").getAsString());
        assertEquals("2", sent.get("status").getAsString());
        assertEquals("7.0", sent.get("totalscore").getAsString());

        // A second activity checks that giving up a course sheet also returns 2, the same code as
        // submitting it.
        MarkGradeActivity again = open("course", "COURSE-001");
        loaded(again);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_give_up));
        assertEquals(2, shadowOf(again).getResultCode());
    }

    /**
     * A locked adapter makes add unclickable and its listener changes nothing, so the total stays
     * 3.0. Running generateDataSet twice still gives six rows, so it rebuilds the list rather than
     * appending. Type 1 marks a header and type 2 an item, sectionPosition is the section index,
     * positionOfParent the item's place in its section, and listPosition the row index.
     */
    @Test
    public void lockingStopsScoringAndTheDataSetListsHeadersAndRows() throws Exception {
        MarkGradeActivity activity = open("mark", "MARK-001");
        ContentAdapter adapter = loaded(activity);
        ListView parent = activity.findViewById(R.id.lv_content);
        adapter.setLocked(true);
        assertTrue(adapter.isLocked());
        View m1 = adapter.getView(1, null, parent);
        assertFalse(m1.findViewById(R.id.btn_add).isClickable());
        m1.findViewById(R.id.btn_add).callOnClick();
        assertEquals("3.0", text(activity, R.id.Candidate_socre));

        adapter.generateDataSet(true);
        adapter.generateDataSet(true);
        // mMenuListData is private, so it is read by reflection.
        Field field = ContentAdapter.class.getDeclaredField("mMenuListData");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        ArrayList<Item> rows = (ArrayList<Item>) field.get(adapter);
        assertEquals(6, rows.size());
        assertEquals(1, rows.get(0).type);
        assertEquals("术前准备", rows.get(0).text);
        assertEquals(2, rows.get(2).type);
        assertEquals("M2", rows.get(2).id);
        assertEquals(0, rows.get(2).sectionPosition);
        assertEquals(1, rows.get(2).positionOfParent);
        assertEquals(2, rows.get(3).positionOfParent);
        assertEquals(1, rows.get(4).type);
        assertEquals(1, rows.get(5).sectionPosition);
        assertEquals(5, rows.get(5).listPosition);
        assertNull(rows.get(0).rightOperation);
    }
}
