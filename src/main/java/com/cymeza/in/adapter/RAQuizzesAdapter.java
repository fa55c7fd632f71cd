/*
 * Binds each quiz question to a list row holding its image, two question texts and one inflated
 * row per answer. Util.getQuestionAnwered, called with the question id parsed as a long, picks the
 * branch. With no stored answer, each answer row is clickable through an AnswerItemListener and
 * tagged true or false by correctness. With a stored answer, the rows are static, styled by
 * correctness against the stored result, and the whole container opens a QuestionItemListener.
 * Icon and text-width limits are scaled from a 480-pixel reference width and cached in fields on
 * first use. The context must be an RAMainActivity, because getView casts it to reach the image
 * cache.
 */
package com.cymeza.in.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.AnswerType;
import com.cymeza.in.lib.model.AnswersInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.listener.AnswerItemListener;
import com.cymeza.in.listener.QuestionItemListener;
import com.cymeza.in.util.Util;

import java.util.List;

public class RAQuizzesAdapter extends ArrayAdapter<QuestionInfo> {
    private Context context;
    private List<QuestionInfo> questionInfos;
    private String titleHeader;
    /**
     * Scaled right-padding width in pixels; zero means not yet computed, and getNewWidthOfXIcon
     * fills it on first use.
     */
    private int newWidthOfXIcon;
    /**
     * Scaled text-width limit in pixels that adjustTextViewLayout tests against; zero means not
     * yet computed.
     */
    private int newTextViewSize;
    public static final int ORIGINAL_X_ICON_WIDTH = 61;
    public static final int ORIGINAL_SCREEN_WIDTH = 480;
    public static final int ORIGINAL_TEXTVIEW_WITHOUT_ICON_WIDTH = 460;

    /**
     * The list is kept by reference in questionInfos and also handed to ArrayAdapter, so both
     * start out on the same list object.
     */
    public RAQuizzesAdapter(Context context, List<QuestionInfo> list, String titleHeader) {
        super(context, R.layout.ra_topic_content_quizzes_item, list);
        this.context = context;
        this.titleHeader = titleHeader;
        this.questionInfos = list;
        // Each adapter keeps its own inflater, so none outlives the activity it came from.
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Every read in this adapter goes through questionInfos, so the new list is shown after the
     * notify, even though only this field is replaced.
     */
    public void updateQuizzes(List<QuestionInfo> list, String titleHeader) {
        this.titleHeader = titleHeader;
        this.questionInfos = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts questionInfos rather than the list given to super, so the count follows
        // updateQuizzes and setMenuInfos.
        return questionInfos.size();
    }

    @Override
    public QuestionInfo getItem(int position) {
        return questionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Its "= null" initializer runs before the constructor body, so the inflater assigned in the
     * constructor is not overwritten.
     */
    private LayoutInflater inflater = null;

    /**
     * @return the menuInfos
     */
    public List<QuestionInfo> getMenuInfos() {
        return questionInfos;
    }

    /**
     * @param menuInfos the menuInfos to set
     */
    public void setMenuInfos(List<QuestionInfo> menuInfos) {
        this.questionInfos = menuInfos;
    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        LinearLayout container;
        ImageView imgToday;
        ImageView imgCorrect;
        TextView lblQueEng;
        TextView lblQueAlt;
        ImageView imgS;
        LinearLayout layoutAns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = inflater.inflate(R.layout.ra_topic_content_quizzes_item, null);
            ViewHolder h = new ViewHolder();
            h.container = (LinearLayout) v.findViewById(R.id.layout_question_container);
            h.imgToday = (ImageView) v.findViewById(R.id.img_topic_question);
            h.imgS = (ImageView) v.findViewById(R.id.img_topic_s);
            // Raises the icon above its siblings in the same parent so it draws over the question
            // content; the same applies to imgCorrect below.
            h.imgS.bringToFront();
            h.imgCorrect = (ImageView) v.findViewById(R.id.img_topic_question_correct);
            h.imgCorrect.bringToFront();
            h.lblQueEng = (TextView) v.findViewById(R.id.lbl_topic_question_eng);
            h.lblQueAlt = (TextView) v.findViewById(R.id.lbl_topic_question_alt);
            h.layoutAns = (LinearLayout) v.findViewById(R.id.layout_btn_topic_answer);
            v.setTag(h);
        }

        QuestionInfo question = questionInfos.get(position);
        // A null entry returns the row unchanged, so a recycled row keeps the texts and answers it
        // last showed.
        if (question != null) {

            ViewHolder h = (ViewHolder) v.getTag();
            ((RAMainActivity) context).getImageCached().loadImage(question.getImage(), h.imgToday);

            h.lblQueEng.setText(question.getQuestionEng());
            h.lblQueAlt.setText(question.getQuestionAlt());

            // Recycled rows still hold the previous question's answer rows, so they are cleared
            // before new ones are added.
            h.layoutAns.removeAllViews();

            // Long.parseLong throws NumberFormatException when the id is not a decimal number. A
            // null result means the question has no stored answer.
            QuestionInfo qAnswer = Util.getQuestionAnwered(Long.parseLong(question.getId()));
            List<AnswersInfo> list = question.getAnswers();
            for (int i = 0; i < list.size(); i++) {
                AnswersInfo a = list.get(i);
                if (qAnswer == null) {
                    // position + 1 passes a 1-based question number to the listener, so the first
                    // row gives 1.
                    LinearLayout b = getLayoutViewUnAnswered(parent, a, question, h, titleHeader, position + 1);
                    h.layoutAns.addView(b);
                    // Clearing the listener keeps a recycled row from keeping the
                    // QuestionItemListener set while it showed an answered question.
                    h.container.setOnClickListener(null); //remove listener
                } else {
                    // A new listener is set on each pass of the loop, and the last one stays. It
                    // carries the stored answer qAnswer, not the list entry.
                    h.container.setOnClickListener(new QuestionItemListener(context, qAnswer, titleHeader, position + 1));
                    LinearLayout b = getLayoutViewAnswered(parent, a, qAnswer, h);
                    h.layoutAns.addView(b);
                }
            }
        }

        return v;
    }

    /**
     * auto create button to add into answer list
     */
    private void CreateAnswerView(ViewGroup parent, ViewHolder h,
                                  QuestionInfo q, String titleHeader, int position) {

        List<AnswersInfo> list = q.getAnswers();
        for (int i = 0; i < list.size(); i++) {
            QuestionInfo qAnswer = Util.getQuestionAnwered(Long.parseLong(q.getId()));
            AnswersInfo a = list.get(i);
            if (qAnswer == null) {
                LinearLayout b = getLayoutViewUnAnswered(parent, a, q, h, titleHeader, position);
                h.layoutAns.addView(b);
            } else {
                h.container.setOnClickListener(new QuestionItemListener(context, q, titleHeader, i + 1));
                TextView b = getViewAnswered(a, qAnswer, h);
                h.layoutAns.addView(b);
            }
        }
    }

    /**
     * A new params object is built on each call, because a LayoutParams instance is set on each
     * answer view separately. Width fills the parent, and height and top margin come from
     * dimension resources.
     */
    private LinearLayout.LayoutParams getLayoutParams() {
        Resources res = context.getResources();
        int h = res.getDimensionPixelSize(R.dimen.ra_button_answer_h);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h);
        params.topMargin = res.getDimensionPixelSize(R.dimen.ra_button_answer_margin_top);
        return params;
    }

    /**
     * Create button for unanswered item
     */
    private Button getButton(ViewGroup parent, QuestionInfo q, AnswersInfo a,
                             ViewHolder h, String titleHeader, int position) {

        Button b = (Button) inflater.inflate(R.layout.ra_button_layout, parent, false);
        b.setText(a.getAnswerAlt() + "\n" + a.getAnswerEng());
        b.setOnClickListener(new AnswerItemListener(context, this, q, h.imgCorrect,
                h.container, titleHeader, position));
        b.setLayoutParams(getLayoutParams());

        return b;
    }

    private LinearLayout getLinearLayoutAnsweredButton(ViewGroup parent, QuestionInfo q, AnswersInfo a, ViewHolder h) {
        // Inflated against parent with attachToRoot false, so the parent's layout params apply
        // without attaching; getView adds the result to layoutAns. This row gets no click
        // listener.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.ra_button_answered_layout, parent, false);

        TextView tvAlt = (TextView) v.findViewById(R.id.btn_today_answer_a_alt);
        tvAlt.setText(a.getAnswerAlt());
        TextView tvEng = (TextView) v.findViewById(R.id.btn_today_answer_a_eng);
        tvEng.setText(a.getAnswerEng());

        v.setLayoutParams(getLayoutParams());

        return v;
    }

    private TextView getTextView(AnswersInfo a) {

        TextView b = (TextView) inflater.inflate(R.layout.ra_textview_layout, null);
        b.setText(a.getAnswerAlt() + "\n" + a.getAnswerEng());
        b.setLayoutParams(getLayoutParams());

        return b;
    }

    /**
     * Create button view for unanswered item
     */
    private Button getButtonViewUnAnswered(ViewGroup parent, AnswersInfo a,
                                           QuestionInfo q, ViewHolder h, int i, String titleHeader, int position) {
        Button v = getButton(parent, q, a, h, titleHeader, position);
        if (i == 0) {
            v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_ans_correct_selector));
            v.setTag(true);
        } else {
            v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_ans_wrong_selector));
            v.setTag(false);
        }
        return v;
    }

    /**
     * Create layout view for unanswered item
     */
    private LinearLayout getLayoutViewUnAnswered(ViewGroup parent, AnswersInfo a,
                                                 QuestionInfo q, ViewHolder h, String titleHeader, int position) {
        // The tag true marks the correct answer and false marks the others; the background
        // selector differs the same way.
        LinearLayout v = getLinearLayoutButton(parent, q, a, h, titleHeader, position);
        if (a.isCorrected()) {
            v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_ans_correct_selector));
            v.setTag(true);
        } else {
            v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_ans_wrong_selector));
            v.setTag(false);
        }
        return v;
    }

    private LinearLayout getLinearLayoutButton(ViewGroup parent, QuestionInfo q, AnswersInfo a, ViewHolder h, String titleHeader, int position) {
        // One AnswerItemListener per answer, given this row's imgCorrect and container, so a click
        // can update the row it belongs to.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.ra_button_answer_layout, parent, false);

        TextView tvAlt = (TextView) v.findViewById(R.id.btn_today_answer_a_alt);
        tvAlt.setText(a.getAnswerAlt());
        TextView tvEng = (TextView) v.findViewById(R.id.btn_today_answer_a_eng);
        tvEng.setText(a.getAnswerEng());

        //for answers
        v.setOnClickListener(new AnswerItemListener(context, this, q, h.imgCorrect,
                h.container, titleHeader, position));

        v.setLayoutParams(getLayoutParams());

        return v;
    }

    /**
     * Create answered button
     */

    private LinearLayout getLayoutViewAnswered(ViewGroup parent, AnswersInfo a,
                                               QuestionInfo q, ViewHolder h) {
        // Four cases, by whether this answer is correct and the stored result: correct answer and
        // RIGHT gives the correct-on background, wrong answer and WRONG gives the incorrect
        // background, and both other cases give the neutral one. Only the two marked cases widen
        // the right padding.
        LinearLayout v = getLinearLayoutAnsweredButton(parent, q, a, h);
        if (a.isCorrected()) {
            if (q.getAnswered() == AnswerType.RIGHT.getValue()) {
                v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_correct_answer_on));
                adjustTextViewLayout(v, (TextView) v.findViewById(R.id.btn_today_answer_a_alt), (TextView) v.findViewById(R.id.btn_today_answer_a_eng));
            } else {
                v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_answer_sel));
            }
        } else {
            if (q.getAnswered() == AnswerType.WRONG.getValue()) {
                v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_incorrect_answer));
                adjustTextViewLayout(v, (TextView) v.findViewById(R.id.btn_today_answer_a_alt), (TextView) v.findViewById(R.id.btn_today_answer_a_eng));
            } else {
                v.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_answer_sel));
            }
        }


        return v;
    }

    /**
     * Measures copies of the two texts at their pixel size, unconstrained. If either is wider than
     * the scaled limit, the row's right padding grows once by the scaled icon width. Example on a
     * 720-pixel screen: the limit is 598 and the icon width is 91, so a 620-pixel line adds 91
     * pixels. The padding does not pile up, because getView inflates fresh rows on each bind.
     */
    private void adjustTextViewLayout(LinearLayout b, TextView textView1, TextView textView2) {
        TextView ans1 = new TextView(getContext());
        ans1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView1.getTextSize());
        ans1.setText(textView1.getText().toString());
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the measured width is the text's full
        // one-line width with no wrapping.
        ans1.measure(0, 0);
        if (ans1.getMeasuredWidth() > getNewTextViewSize()) {
            b.setPadding(b.getPaddingLeft(), b.getPaddingTop(), getNewWidthOfXIcon() + b.getPaddingRight(), b.getPaddingBottom());
        } else {
            // The second text is checked only when the first fits, so the padding is added at most
            // once.
            TextView ans2 = new TextView(getContext());
            ans2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView2.getTextSize());
            ans2.setText(textView2.getText().toString());
            ans2.measure(0, 0);
            if (ans2.getMeasuredWidth() > getNewTextViewSize()) {
                b.setPadding(b.getPaddingLeft(), b.getPaddingTop(), getNewWidthOfXIcon() + b.getPaddingRight(), b.getPaddingBottom());
            }
        }
    }

    private TextView getViewAnswered(AnswersInfo a,
                                     QuestionInfo q, ViewHolder h) {

        TextView b = getTextView(a);
        if (a.isCorrected()) {
            if (q.getAnswered() == AnswerType.RIGHT.getValue()) {
                b.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_correct_answer_on));
                adjustTextViewLayout(b);
            } else {
                b.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_answer_sel));
            }
        } else {
            if (q.getAnswered() == AnswerType.WRONG.getValue()) {
                b.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_incorrect_answer));
                adjustTextViewLayout(b);
            } else {
                b.setBackgroundDrawable(Util.getDrawables(context, R.drawable.ra_btn_answer_sel));
            }
        }
        b.requestFocus();
        return b;
    }

    private void adjustTextViewLayout(TextView b) {
        TextView ans1 = new TextView(getContext());
        ans1.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getTextSize());
        ans1.setText(b.getText().toString());
        ans1.measure(0, 0);
        if (ans1.getMeasuredWidth() > getNewTextViewSize()) {
            b.setPadding(b.getPaddingLeft(), b.getPaddingTop(), getNewWidthOfXIcon() + b.getPaddingRight(), b.getPaddingBottom());
        }
    }

    /**
     * Computed once from the display width and cached, because any value above zero skips the
     * recomputation.
     */
    private int getNewWidthOfXIcon() {
        if (newWidthOfXIcon <= 0) {
            //get screen resolution
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Multiplying before dividing keeps integer precision. A 720-pixel screen gives 720 *
            // 61 / 480 = 91 after truncating 91.5, and the 480-pixel reference gives 61.
            newWidthOfXIcon = metrics.widthPixels * ORIGINAL_X_ICON_WIDTH / ORIGINAL_SCREEN_WIDTH;
        }
        return newWidthOfXIcon;
    }

    private int getNewTextViewSize() {
        if (newTextViewSize <= 0) {
            //get screen resolution
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // text width limit of 399 px, scaled from the original screen width
            newTextViewSize = metrics.widthPixels * 399 / ORIGINAL_SCREEN_WIDTH;
        }
        return newTextViewSize;
    }
}
