/*
 * Robolectric tests of the home-medical screen's three features. The drug guard takes drugs, then
 * a member and health conditions, and reports the risks it finds. Drug search gives suggestions
 * while typing, keeps a history and opens results and details. Drug recommendation starts from an
 * illness typed into a dialog. Each test begins with a logged-in session and a freshly set-up
 * screen held in shared fields, so a test can pause, resume, recreate or destroy that same screen
 * partway through. The helpers click, wait for popups and list rows, and then settle pending work,
 * so each assertion sees the screen after the replies have arrived.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.AppTestSupport.settle;
import static com.torvonex.medicalpad.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.view.HealthConditionGetPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The drug guard, drug search and drug recommendation (HealthyServiceHomeMedicalActivity). */
@RunWith(RobolectricTestRunner.class)
public class HealthyServiceDrugTest {
    /**
     * Kept so a test can pause, resume, recreate or destroy the screen; after recreate(), activity
     * has to be reassigned, because a new instance replaces the old one.
     */
    private ActivityController<HealthyServiceHomeMedicalActivity> controller;
    private HealthyServiceHomeMedicalActivity activity;

    @Before
    public void setUp() {
        ServiceTestSupport.login();
        controller = Robolectric.buildActivity(HealthyServiceHomeMedicalActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Reads a view in whichever page the screen shows at that moment; the cast fails if the id is
     * not a TextView, and the call throws a NullPointerException if the id is absent.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Settling after the click makes any reply or fragment change that the click started
        // visible to the next assertion.
        activity.findViewById(id).performClick();
        settle();
    }

    /** Waits for the popup the screen shows, then taps its first row (or, with -1, the confirm button). */
    private void pickInLatestPopup(int buttonId) {
        // The popup is found through the application shadow, which records the latest popup window
        // any screen showed.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A popup from an earlier step can still be the latest one, so it also has to be showing.
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        PopupWindow popup = app.getLatestPopupWindow();
        // Suggestion popups use a bare ListView as their content, while the health-condition popup
        // wraps its list in a layout and is searched by id.
        ListView list = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : (ListView) popup.getContentView().findViewById(R.id.listview_healthy_get);
        // Builds row 0's view from the adapter and hands it to performItemClick, as a tap on the
        // first row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Passing -1 skips the button, for popups where picking a row is enough.
        if (buttonId != -1) popup.getContentView().findViewById(buttonId).performClick();
        settle();
    }

    private void openList(RecyclerView list, int position) {
        // Waits until the list has a child at position, because the rows appear only after the
        // results arrive.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        settle();
    }

    @Test
    public void guardChecksTheChosenDrugsForTheMemberAndConditions() {
        // With no drug added yet, next step is refused with a toast and the guard page stays.
        click(R.id.guard_btn_nextStep);
        assertEquals("请添加药品！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.search_drug_item_self_editText)).setText("二甲双胍");
        // The searched name is confirmed by picking the first suggestion, which adds one row to
        // the guard list.
        click(R.id.search_drug_item_self_btn);
        pickInLatestPopup(-1);
        assertEquals(1, ((ListView) activity.findViewById(R.id.drug_guard_search_listview)).getAdapter().getCount());

        // Once a drug is listed, next step moves on to member information for the current member.
        click(R.id.guard_btn_nextStep);
        assertEquals("成员信息", activity.getTitle().toString());
        assertEquals("爸爸", text(R.id.tv_nick_name));
        click(R.id.layout_health);
        // Checks the first condition and confirms; the chosen condition then shows with a trailing
        // period.
        pickInLatestPopup(R.id.botton_positive_health);
        assertEquals("肝功能不全.", text(R.id.text_health_show));

        click(R.id.editMember_ensure);
        // The wait covers two things: the result page appearing and its text arriving.
        waitFor(() -> activity.findViewById(R.id.guard_result_text) != null
                && !text(R.id.guard_result_text).isEmpty());
        assertEquals("发现1项用药风险", text(R.id.guard_result_text));
        ListView conflicts = (ListView) activity.findViewById(R.id.guard_result_list);
        // The conflict row names a fuller product name that begins with the searched word.
        assertTrue(conflicts.getAdapter().getItem(0).toString().startsWith("二甲双胍片"));

        // Back from a recreated screen, the member information is made anew and still shows.
        activity = controller.recreate().get();
        // Back from the result page, on the recreated screen, has to land on a rebuilt member page
        // that still shows nickname and weight.
        activity.onBackPressed();
        settle();
        assertEquals("爸爸", text(R.id.tv_nick_name));
        assertEquals("60\tkg", text(R.id.tv_weight));
    }

    @Test
    public void searchSuggestsWhileTypingKeepsHistoryAndShowsResultsAndDetail() {
        // The menu item switches to search, and settle lets that transaction finish before the box
        // is looked up.
        shadowOf(activity).clickMenuItem(R.id.action_drug_search);
        settle();
        EditText box = (EditText) activity.findViewById(R.id.family_medical_professor_search_home_searchbox);
        // The box takes focus before typing, as it would under a user's finger; the single
        // character then brings up suggestions.
        box.requestFocus();
        box.setText("阿");
        // Picking the first suggestion opens the drug detail directly, with no results page in
        // between.
        pickInLatestPopup(-1);
        assertEquals("药品详情", activity.getTitle().toString());
        assertEquals("阿司匹林肠溶片", text(R.id.drug_detail_name));
        // The detail text puts each section heading on its own line, above its body.
        assertTrue(text(R.id.drug_detail_text).contains("【适应症】\n用于预防心肌梗死"));

        activity.onBackPressed();
        settle();
        // Back returns to search home, which has a new box view, so the box is looked up again.
        box = (EditText) activity.findViewById(R.id.family_medical_professor_search_home_searchbox);
        box.setText("布洛芬");
        click(R.id.family_medical_professor_search_home_button_search);
        waitFor(() -> activity.findViewById(R.id.family_medical_professor_search_result_count) != null);
        // The count line shows a label, a tab and then the number of drugs found.
        assertEquals("搜索结果\t共1种药品", text(R.id.family_medical_professor_search_result_count));
        openList((RecyclerView) activity.findViewById(R.id.family_medical_professor_search_result_list), 0);
        assertEquals("布洛芬缓释胶囊", text(R.id.drug_detail_name));

        activity.onBackPressed();
        // Two backs go from detail to results, then from results to search home, where the history
        // rows show.
        activity.onBackPressed();
        settle();
        // The older keyword, the suggestion's full name, sits in tv4 and the newer typed search in
        // tv3, so history fills from tv4 downwards and tv2, with nothing to show, is hidden.
        assertEquals("阿司匹林肠溶片", text(R.id.tv4));
        assertEquals("布洛芬", text(R.id.tv3));
        assertEquals(View.GONE, activity.findViewById(R.id.tv2).getVisibility());
    }

    @Test
    public void lookupsThatEndAfterTheScreenIsLeftShowNothing() {
        shadowOf(activity).clickMenuItem(R.id.action_drug_search);
        settle();
        EditText box = (EditText) activity.findViewById(R.id.family_medical_professor_search_home_searchbox);
        box.requestFocus();
        box.setText("阿");
        // The screen is paused right after typing, before any suggestion reply is handled.
        controller.pause();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Passes either when no popup was made or when the popup that exists is not showing.
        assertTrue(popup == null || !popup.isShowing());

        // The drug guard's search, when the user leaves before its result comes.
        controller.resume();
        // Back returns to the guard page, whose own search is started next.
        activity.onBackPressed();
        settle();
        ((EditText) activity.findViewById(R.id.search_drug_item_self_editText)).setText("二甲双胍");
        activity.findViewById(R.id.search_drug_item_self_btn).performClick();
        // The screen is destroyed before the guard search's reply; the test passes only if
        // handling that late reply during settle throws nothing.
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void recommendationListsDrugsForAnIllnessAndOpensOne() {
        shadowOf(activity).clickMenuItem(R.id.action_drug_recommend);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("高血压");
        // The recommendation menu item shows a dialog whose own view is the illness input;
        // confirming it starts the lookup.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.family_medical_professor_search_result_count) != null);
        assertEquals("药推荐", activity.getTitle().toString());
        // The count line shows the illness where the search label would be.
        assertEquals("高血压\t共1种药品", text(R.id.family_medical_professor_search_result_count));
        openList((RecyclerView) activity.findViewById(R.id.family_medical_professor_search_result_list), 0);
        assertEquals("硝苯地平缓释片", text(R.id.drug_detail_name));
    }

    @Test
    public void searchHistoryKeepsTheLastFiveFoundKeywordsOnly() {
        shadowOf(activity).clickMenuItem(R.id.action_drug_search);
        settle();
        // 布 is part of the stored 布洛 and is still a keyword of its own.
        for (String keyword : new String[]{"硝苯", "二甲", "阿司", "布洛", "阿莫", "片", "感冒灵", "布"}) {
            ((EditText) activity.findViewById(R.id.family_medical_professor_search_home_searchbox)).setText(keyword);
            click(R.id.family_medical_professor_search_home_button_search);
            // Only a keyword that finds something opens the results page; a miss stays on search
            // home with a toast, so back is pressed only on a hit.
            if (activity.findViewById(R.id.family_medical_professor_search_result_count) != null) {
                activity.onBackPressed();
                settle();
            }
        }
        assertEquals("很抱歉，未能找到符合要求的药品", ShadowToast.getTextOfLatestToast());
        // With tv4 holding 阿司 and tv0 holding 布, exactly five entries survive from the six
        // candidates after 阿司, so one of the searched keywords found nothing and was not stored,
        // and older keywords were dropped.
        assertEquals("阿司", text(R.id.tv4));
        assertEquals("布", text(R.id.tv0));

        // Searching again by an entry stores that entry's keyword, not the box's unsearched text.
        ((EditText) activity.findViewById(R.id.family_medical_professor_search_home_searchbox)).setText("感冒灵");
        // The box holds 感冒灵, but the tapped history entry tv3 is what gets searched.
        click(R.id.tv3);
        waitFor(() -> activity.findViewById(R.id.family_medical_professor_search_result_count) != null);
        activity.onBackPressed();
        settle();
        // The oldest and newest entries are unchanged, so searching again by a held entry neither
        // adds the box's text nor reorders the ends.
        assertEquals("阿司", text(R.id.tv4));
        assertEquals("布", text(R.id.tv0));
    }

    @Test
    public void healthConditionsUncheckedOnAReopenedPopupAreNoLongerReported() {
        // A plain Activity hosts the popup, so this test needs no login and no medical screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthConditionGetPopupWindow popup = new HealthConditionGetPopupWindow(host);
        List<String> told = new ArrayList<>();
        // The listener keeps only the first element of each array it receives, so told gets one
        // entry per confirm.
        popup.getHealthConditionPopupListener(conditions -> told.add(conditions[0]));
        // Seeds the popup with an array of four null entries.
        popup.setCheckItem(new String[4], false);
        // The list and the confirm button are reached through the popup's window field.
        ListView options = popup.mPopupWindow.getContentView().findViewById(R.id.listview_healthy_get);
        View confirm = popup.mPopupWindow.getContentView().findViewById(R.id.botton_positive_health);
        popup.showPopup(host.getWindow().getDecorView());
        options.setItemChecked(0, true);
        confirm.performClick();
        // The same popup is reopened and row 0 is unchecked, so the second confirm has to report
        // nothing.
        popup.showPopup(host.getWindow().getDecorView());
        options.setItemChecked(0, false);
        confirm.performClick();
        assertEquals("肝功能不全", told.get(0));
        // A null first slot shows the condition checked in the first round is not carried into the
        // second report.
        assertNull(told.get(1));
    }
}
