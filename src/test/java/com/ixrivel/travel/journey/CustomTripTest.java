package com.ixrivel.travel.journey;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.customization.CustomizationJourneyActivity;
import com.ixrivel.travel.customization.TravelPlanActivity;
import com.ixrivel.travel.customization.TravelPlanFifthView;
import com.ixrivel.travel.customization.TravelPlanFirstView;
import com.ixrivel.travel.customization.result.CustomizationResultsActivity;
import com.ixrivel.travel.customization.result.ResultCardView;
import com.ixrivel.travel.destination.ItemView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The custom-trip wizard finds the designers' lines that fit the answers; a
 * question to the designer about the one chosen shows under my customised journeys.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTripTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void theWizardFindsLinesAndTheDesignerIsAsked() {
        AppRunner runner = new AppRunner();
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        final Activity wizard = openWizard(runner);

        // how long: the days chosen on the bar; then the first answer of each question
        assertTrue(runner.waitFor(() -> !JourneyEditTest.find(decor(wizard), TravelPlanFirstView.class).isEmpty(), 10000));
        TravelPlanFirstView first = JourneyEditTest.find(decor(wizard), TravelPlanFirstView.class).get(0);
        SeekBar days = JourneyEditTest.find(first, SeekBar.class).get(0);
        days.setProgress(days.getMax() / 2);
        first.onStopTrackingTouch(days);
        runner.waitFor(() -> false, 300);
        // the page slid in, a finger on 第一次去: its teal word reads on its grey shape, apart from the black word of one not chosen
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        runner.drawnUntil(decor(wizard), () -> pager.getScrollX() == pager.getWidth());
        TextView once = (TextView) AccountSteps.withText(wizard, "第一次去");
        AppRunner.tap(once);
        assertTrue(AppRunner.contrast(once.getCurrentTextColor(), AppRunner.ground(once)) >= 3 && AppRunner.contrast(
                once.getCurrentTextColor(), ((TextView) AccountSteps.withText(wizard, "去过一次")).getCurrentTextColor()) >= 3);
        runner.waitFor(() -> false, 300);
        ((View) AccountSteps.withText(wizard, "情侣").getParent()).performClick();
        runner.waitFor(() -> false, 300);
        AccountSteps.withText(wizard, "人文历史").performClick();
        AccountSteps.withText(wizard, wizard.getString(R.string.next_step)).performClick();
        runner.waitFor(() -> false, 300);

        // where: Kyoto, then done
        assertTrue(runner.waitFor(() -> !JourneyEditTest.find(decor(wizard), ItemView.class).isEmpty(), 10000));
        for (ItemView city : JourneyEditTest.find(decor(wizard), ItemView.class)) {
            if (JourneyEditTest.texts(city).contains("京都")) {
                city.performClick();
            }
        }
        TravelPlanFifthView where = JourneyEditTest.find(decor(wizard), TravelPlanFifthView.class).get(0);
        for (TextView button : JourneyEditTest.find(where, TextView.class)) {
            if (wizard.getString(R.string.complete).equals(button.getText().toString())) {
                button.performClick();
            }
        }
        final Activity results = runner.follow(10000);
        assertTrue(results instanceof CustomizationResultsActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(results).toString().contains("东京京都大阪7日经典行程"), 10000));

        // the line tapped, and its designer asked
        ResultCardView card = JourneyEditTest.find(decor(results), ResultCardView.class).get(0);
        tap(card);
        final Activity line = runner.follow(5000);
        assertTrue(line instanceof JourneyDetailActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(line).toString().contains("规划师Lily"), 10000));
        line.findViewById(R.id.consult).performClick();
        final Activity ask = runner.follow(5000);
        ((EditText) ask.findViewById(R.id.input)).setText("想多留一天在京都");
        ask.findViewById(R.id.action).performClick();
        assertTrue(runner.waitFor(() -> ask.isFinishing(), 10000));
        runner.dropFinished();

        // under my customised journeys, the consultations: the question, not answered yet
        final Activity mine = runner.open(new Intent(AppRunner.app(), CustomizationJourneyActivity.class).putExtra("index", 1));
        assertTrue(AppRunner.visibleTexts(mine).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(mine).toString().contains("想多留一天在京都"), 10000));
        String texts = AppRunner.visibleTexts(mine).toString();
        assertTrue(texts, texts.contains(mine.getString(R.string.my_consulting_result_doing))
                && !texts.contains(mine.getString(R.string.my_consulting_result_complete)));
    }

    @Test
    public void theDaysBarDraggedToItsLeftEndKeepsTheShortestTrip() {
        AppRunner runner = new AppRunner();
        final Activity wizard = openWizard(runner);
        assertTrue(runner.waitFor(() -> !JourneyEditTest.find(decor(wizard), TravelPlanFirstView.class).isEmpty(), 10000));
        TravelPlanFirstView first = JourneyEditTest.find(decor(wizard), TravelPlanFirstView.class).get(0);
        SeekBar days = JourneyEditTest.find(first, SeekBar.class).get(0);

        // the shortest trip offered is 3 days: at the bar's left end it still reads 3, not 1
        days.setProgress(0);
        first.onStopTrackingTouch(days);
        runner.waitFor(() -> false, 300);
        assertTrue(texts(wizard).toString(), texts(wizard).contains("3天") && !texts(wizard).contains("1天"));
    }

    @Test
    public void aStepNumberIsACircleAndItsLabelIsWhole() {
        AppRunner runner = new AppRunner();
        final Activity wizard = openWizard(runner);
        assertTrue(runner.waitFor(() -> !JourneyEditTest.find(decor(wizard), TravelPlanFirstView.class).isEmpty(), 10000));

        // a finger on 3 goes to the third step; its number lies in a circle twice its letters' size,
        // its label lies whole in the labels' row
        TextView three = (TextView) AccountSteps.withText(wizard, "3");
        AppRunner.tap(three);
        ViewGroup labels = (ViewGroup) wizard.findViewById(R.id.container_text_label);
        assertTrue(((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem() == 2 && three.getWidth() == three.getHeight()
                && three.getHeight() >= 2 * three.getTextSize() && labels.getChildAt(2).getBottom() <= labels.getHeight());
    }

    @Test
    public void theCurrentStepAloneIsDrawnChosen() {
        AppRunner runner = new AppRunner();
        final Activity wizard = openWizard(runner);
        final ViewGroup names = (ViewGroup) wizard.findViewById(R.id.container_text_label);

        // once the labels stop moving, the first step's name is drawn whole and the second's not; a finger on 2 swaps them
        assertTrue(runner.drawnUntil(decor(wizard), () -> keptScale(names.getChildAt(0)) == 1 && keptScale(names.getChildAt(1)) == 0));
        AppRunner.tap(AccountSteps.withText(wizard, "2"));
        assertTrue(runner.drawnUntil(decor(wizard), () -> keptScale(names.getChildAt(1)) == 1 && keptScale(names.getChildAt(0)) == 0));
    }

    /** The scale a view is drawn at once its animation is over (1 when it keeps none), or -1 while it still moves. */
    static float keptScale(View view) {
        Animation animation = view.getAnimation();
        if (animation == null) {
            return 1;
        }
        if (!animation.hasEnded()) {
            return -1;
        }
        Transformation end = new Transformation();
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The trip wizard for 日本. */
    static Activity openWizard(AppRunner runner) {
        return runner.open(new Intent(AppRunner.app(), TravelPlanActivity.class)
                .putExtra("title", "日本").putExtra("country_id", 1).putExtra("city_id", 0).putExtra("pid", 2));
    }

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A finger put down and lifted on the view, then left alone. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        for (int i = 0; i < 20; i++) {
            AppRunner.step();
        }
    }

    static List<String> texts(Activity activity) {
        return AppRunner.visibleTexts(activity);
    }
}
