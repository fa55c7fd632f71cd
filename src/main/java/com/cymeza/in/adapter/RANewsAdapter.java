/*
 * Binds a list of quiz questions to list rows, each showing the question's image, its text in two
 * languages and one view per answer. getView inflates or reuses a row through ViewHolder, then
 * asks Util whether the question has a stored answer. Unanswered questions get clickable answer
 * layouts wired to AnswerItemListener. Answered questions get styled answer layouts, and the row
 * gets a QuestionItemListener. The styling helpers choose backgrounds from each answer's
 * correctness and the question's answered value, and they may widen the right padding by a
 * screen-scaled width that is computed once and cached in a field.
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

public class RANewsAdapter extends ArrayAdapter<QuestionInfo> {

    /**
     * Backing list read by getCount, getItem and getView; after updateData or setMenuInfos it can
     * differ from the list handed to the ArrayAdapter constructor.
     */
    private List<QuestionInfo> questionInfos;
    private Context context;
    private String titleHeader;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;
    /**
     * Lazily computed by getNewWidthOfXIcon; zero means not yet computed.
     */
    private int newWidthOfXIcon;
    /**
     * Lazily computed by getNewTextViewSize; zero means not yet computed.
     */
    private int newTextViewSize;

    public RANewsAdapter(final Context context,
                         final List<QuestionInfo> questionInfos,
                         final String titleHeader) {
        // Every row uses this layout, and getView inflates it again itself when no view is
        // recycled.
        super(context, R.layout.ra_topic_content_quizzes_item, questionInfos);
        this.context = context;
        this.titleHeader = titleHeader;
        this.questionInfos = questionInfos;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list reference and redraws at once.
     */
    public void updateData(final List<QuestionInfo> questionInfos) {
        this.questionInfos = questionInfos;
        this.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return questionInfos.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public QuestionInfo getItem(int position) {
        return questionInfos.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the slot and not the question when the
        // list changes.
        return position;
    }

    public List<QuestionInfo> getMenuInfos() {
        return questionInfos;
    }

    /**
     * Unlike updateData this does not call notifyDataSetChanged, so the caller must do that before
     * the list view shows the new data.
     */
    public void setMenuInfos(List<QuestionInfo> mMenuInfos) {
        this.questionInfos = mMenuInfos;
    }


    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A null parent means the root layout params in the XML are not applied.
            v = inflater.inflate(R.layout.ra_topic_content_quizzes_item, null);
            // Lookups are done once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            ViewHolder holder = new ViewHolder();
            holder.container = (LinearLayout) v
                    .findViewById(R.id.layout_question_container);

            holder.imgToday = (ImageView) v
                    .findViewById(R.id.img_topic_question);
            holder.imgS = (ImageView) v.findViewById(R.id.img_topic_s);
            // Brings this icon in front of its siblings so the question image does not cover it.
            holder.imgS.bringToFront();
            holder.imgCorrect = (ImageView) v
                    .findViewById(R.id.img_topic_question_correct);
            holder.imgCorrect.bringToFront();
            holder.lblQueEng = (TextView) v
                    .findViewById(R.id.lbl_topic_question_eng);
            holder.lblQueAlt = (TextView) v
                    .findViewById(R.id.lbl_topic_question_alt);
            holder.layoutAns = (LinearLayout) v
                    .findViewById(R.id.layout_btn_topic_answer);
            v.setTag(holder);
        }

        // A null entry leaves the recycled view showing whatever it showed before.
        final QuestionInfo q = questionInfos.get(position);
        if (q != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            ((RAMainActivity) context).getImageCached().loadImage(q.getImage(), holder.imgToday);
            holder.lblQueEng.setText(q.getQuestionEng());
            holder.lblQueAlt.setText(q.getQuestionAlt());
            // A recycled row still holds the answer views of its last question, so they are
            // cleared before this question's answers are added.
            holder.layoutAns.removeAllViews();

            // The id must be a numeric string, or Long.parseLong throws NumberFormatException; the
            // lookup runs once per row rather than once per answer.
            QuestionInfo qAnswer = Util.getQuestionAnwered(Long.parseLong(q
                    .getId()));
            List<AnswersInfo> list = q.getAnswers();
            for (int i = 0; i < list.size(); i++) {
                AnswersInfo a = list.get(i);

                // A null result means the question has no stored answer yet, so clickable answer
                // buttons are built and the listener of an answered question this recycled row
                // showed is cleared.
                if (qAnswer == null) {// not answer yet
                    LinearLayout b = getLayoutViewUnAnswered(parent, a, q,
                            holder, titleHeader, position + 1);
                    holder.layoutAns.addView(b);
                    holder.container.setOnClickListener(null);
                } else {
                    // Set again for each answer, so the last listener wins; all of them carry the
                    // same 1-based row position.
                    holder.container
                            .setOnClickListener(new QuestionItemListener(
                                    context, q, titleHeader, position + 1));
                    LinearLayout b = getLayoutViewAnswered(parent, a, q,
                            holder);
                    holder.layoutAns.addView(b);
                }
            }
        }

        return v;
    }

    /**
     * Inflated with parent and attachToRoot false, so the view is not attached yet; the q and
     * holder arguments are not read.
     */
    private LinearLayout getLinearLayoutAnsweredButton(final ViewGroup parent, QuestionInfo q, AnswersInfo a, ViewHolder holder) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.ra_button_answered_layout, parent, false);
        TextView tvAlt = (TextView) v.findViewById(R.id.btn_today_answer_a_alt);
        tvAlt.setText(a.getAnswerAlt());
        TextView tvEng = (TextView) v.findViewById(R.id.btn_today_answer_a_eng);
        tvEng.setText(a.getAnswerEng());
        v.setLayoutParams(getLayoutParams());
        return v;
    }


    /**
     * Four outcomes: a correct answer on a question answered RIGHT gets the "on" background, a
     * wrong answer on a question answered WRONG gets the incorrect background, and every other
     * answer gets the neutral selection background. Only the first two also get the padding check.
     */
    private LinearLayout getLayoutViewAnswered(ViewGroup parent, AnswersInfo a,
                                               QuestionInfo q, ViewHolder holder) {
        LinearLayout v = getLinearLayoutAnsweredButton(parent, q, a, holder);
        // The answered value comes from q, the row's own question, not from the record Util
        // returned in getView.
        if (a.isCorrected()) {
            if (q.getAnswered() == AnswerType.RIGHT.getValue()) {
                v.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_correct_answer_on));
                adjustTextViewLayout(v, (TextView) v.findViewById(R.id.btn_today_answer_a_alt),
                        (TextView) v.findViewById(R.id.btn_today_answer_a_eng));
            } else {
                v.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_answer_sel));
            }
        } else {
            if (q.getAnswered() == AnswerType.WRONG.getValue()) {
                v.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_incorrect_answer));
                adjustTextViewLayout(v, (TextView) v.findViewById(R.id.btn_today_answer_a_alt),
                        (TextView) v.findViewById(R.id.btn_today_answer_a_eng));
            } else {
                v.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_answer_sel));
            }
        }
        return v;
    }

    /**
     * Adjust the linear layout holding two textview
     * <p/>
     * If any one of the two textview is wider than the
     * container linear layout can hold, it adds right padding to the linear layout.
     */
    private void adjustTextViewLayout(LinearLayout b, TextView textView1, TextView textView2) {
        // A throwaway TextView is measured so the real view's layout is untouched. With an
        // UNSPECIFIED spec the measured width is the text's natural width at that pixel size.
        TextView d = new TextView(getContext());
        // textSize and Text must be set before measure() is called
        d.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView1.getTextSize());
        d.setText(textView1.getText().toString());
        d.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The second text is checked only when the first fits, so the extra padding is added at
        // most once per call. A second call on the same view would add it again.
        if (d.getMeasuredWidth() > getNewTextViewSize()) {
            b.setPadding(b.getPaddingLeft(), b.getPaddingTop(),
                    getNewWidthOfXIcon() + b.getPaddingRight(), b.getPaddingBottom());
        } else {
            d = new TextView(getContext());
            // textSize and Text must be set before measure() is called
            d.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView2.getTextSize());
            d.setText(textView2.getText().toString());
            d.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (d.getMeasuredWidth() > getNewTextViewSize()) {
                b.setPadding(b.getPaddingLeft(), b.getPaddingTop(),
                        getNewWidthOfXIcon() + b.getPaddingRight(), b.getPaddingBottom());
            }
        }

    }

    /**
     * Unlike getView, this looks up the stored answer inside the loop, passes the 1-based answer
     * index rather than the row position, and builds answered views through getViewAnswered using
     * the stored record qAnswer.
     */
    private void CreateAnswerView(ViewGroup parent, ViewHolder holder,
                                  QuestionInfo q) {
        List<AnswersInfo> list = q.getAnswers();
        for (int i = 0; i < list.size(); i++) {
            QuestionInfo qAnswer = Util.getQuestionAnwered(Long.parseLong(q
                    .getId()));
            AnswersInfo a = list.get(i);

            if (qAnswer == null) {// not answer yet
                LinearLayout b = getLayoutViewUnAnswered(parent, a, q, holder,
                        titleHeader, i + 1);
                holder.layoutAns.addView(b);
            } else {
                holder.container
                        .setOnClickListener(new QuestionItemListener(context,
                                q, titleHeader, i + 1));
                TextView b = getViewAnswered(a, qAnswer, holder);
                holder.layoutAns.addView(b);
            }
        }
        // Called after the answer views are added, so the list redraws from the adapter data.
        this.notifyDataSetChanged();
    }

    /**
     * get LayoutParams of button for answer
     */
    private LinearLayout.LayoutParams getLayoutParams() {
        // A fresh params object is built on every call, so views never share one instance.
        Resources res = context.getResources();
        // Replaces any params taken from inflation: full width, with a fixed height and top margin
        // read from dimension resources in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.ra_button_answer_h));
        params.topMargin = (res.getDimensionPixelSize(R.dimen.ra_button_answer_margin_top));
        return params;
    }


    /**
     * The click listener gets the row's correctness icon and container from the holder, so a tap
     * can update that row's views.
     */
    private LinearLayout getLinearLayoutButton(final ViewGroup parent, QuestionInfo q, AnswersInfo a, ViewHolder holder, String titleHeader,
                                               int position) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.ra_button_answer_layout, parent, false);
        TextView tvAlt = (TextView) v.findViewById(R.id.btn_today_answer_a_alt);
        tvAlt.setText(a.getAnswerAlt());
        TextView tvEng = (TextView) v.findViewById(R.id.btn_today_answer_a_eng);
        tvEng.setText(a.getAnswerEng());
        v.setOnClickListener(new AnswerItemListener(context, this, q, holder.imgCorrect, holder.container, titleHeader, position));
        v.setLayoutParams(getLayoutParams());
        return v;
    }

    private Button getButtonViewUnAnswered(final ViewGroup parent, AnswersInfo a, QuestionInfo q, ViewHolder holder, String titleHeader,
                                           int position) {
        // Inflated with a null parent, so getLayoutParams supplies the only layout params.
        Button b = (Button) inflater.inflate(R.layout.ra_button_layout, null);
        // Both languages are joined with a newline in a single Button label.
        b.setText(a.getAnswerAlt() + "\n" + a.getAnswerEng());
        b.setOnClickListener(new AnswerItemListener(context, this, q, holder.imgCorrect, holder.container, titleHeader, position));
        b.setLayoutParams(getLayoutParams());
        return b;
    }

    private TextView getTextView(AnswersInfo a) {
        TextView b = (TextView) inflater.inflate(R.layout.ra_textview_layout, null);
        b.setText(a.getAnswerAlt() + "\n" + a.getAnswerEng());
        b.setLayoutParams(getLayoutParams());
        return b;
    }

    /**
     * get Button for answer
     *
     * @param a            - AnswersInfo
     * @param q            - QuestionInfo
     */
    private Button getViewUnAnswered(ViewGroup parent, AnswersInfo a,
                                     QuestionInfo q, ViewHolder holder, int i, String titleHeader,
                                     int position) {
        Button b = getButtonViewUnAnswered(parent, a, q, holder, titleHeader, position);
        // Here correctness comes only from the index: the answer at index 0 gets the correct
        // selector and a true tag, and all others get false.
        if (i == 0) {
            b.setBackgroundDrawable(Util.getDrawables(context,
                    R.drawable.ra_btn_ans_correct_selector));
            b.setTag(true);
        } else {
            b.setBackgroundDrawable(Util.getDrawables(context,
                    R.drawable.ra_btn_ans_wrong_selector));
            b.setTag(false);
        }
        return b;
    }

    private LinearLayout getLayoutViewUnAnswered(ViewGroup parent, AnswersInfo a,
                                                 QuestionInfo q, ViewHolder holder, String titleHeader,
                                                 int position) {
        LinearLayout v = getLinearLayoutButton(parent, q, a, holder, titleHeader, position);
        // Correctness comes from the answer model, and the Boolean tag on the view records it.
        if (a.isCorrected()) {
            v.setBackgroundDrawable(Util.getDrawables(context,
                    R.drawable.ra_btn_ans_correct_selector));
            v.setTag(true);
        } else {
            v.setBackgroundDrawable(Util.getDrawables(context,
                    R.drawable.ra_btn_ans_wrong_selector));
            v.setTag(false);
        }
        return v;
    }


    /**
     * Uses the same four-way background choice as getLayoutViewAnswered, but on a single TextView
     * that holds both languages.
     */
    private TextView getViewAnswered(AnswersInfo a, QuestionInfo q,
                                     ViewHolder holder) {
        TextView b = getTextView(a);
        if (a.isCorrected()) {
            if (q.getAnswered() == AnswerType.RIGHT.getValue()) {
                b.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_correct_answer_on));
                adjustTextViewLayout(b);
            } else {
                b.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_answer_sel));
            }
        } else {
            if (q.getAnswered() == AnswerType.WRONG.getValue()) {
                b.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_incorrect_answer));
                adjustTextViewLayout(b);
            } else {
                b.setBackgroundDrawable(Util.getDrawables(context,
                        R.drawable.ra_btn_answer_sel));
            }
        }
        // Focus is requested on each answer view in turn, so the last one built in a row keeps it.
        b.requestFocus();
        return b;
    }

    /**
     * Adjuste the textview by adding a padding at the right end
     * so that it can make room to hold the right icon inside the button
     */
    private void adjustTextViewLayout(TextView b) {
        TextView d = new TextView(getContext());
        // textSize and Text must be set before measure() is called
        d.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getTextSize());
        d.setText(b.getText().toString());
        d.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Both languages are in one string with a newline. With an UNSPECIFIED spec the measured
        // width is roughly that of the longer line.
        if (d.getMeasuredWidth() > getNewTextViewSize()) {
            b.setPadding(b.getPaddingLeft(), b.getPaddingTop(),
                    getNewWidthOfXIcon() + b.getPaddingRight(), b.getPaddingBottom());
        }
    }

    /**
     * Get a new width required to adjuste the view
     */
    private int getNewWidthOfXIcon() {
        // Computed once on first use. Because the test is <= 0, a result of zero is recomputed on
        // every call.
        if (newWidthOfXIcon <= 0) {
            WindowManager wm = (WindowManager) this.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrices = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrices);
            // Multiplying before dividing keeps integer precision, and the division truncates. The
            // reference icon width is scaled by the ratio of this screen's width to the reference
            // screen width.
            newWidthOfXIcon = metrices.widthPixels * RAQuizzesAdapter.ORIGINAL_X_ICON_WIDTH / RAQuizzesAdapter.ORIGINAL_SCREEN_WIDTH;
        }
        return newWidthOfXIcon;
    }

    /**
     * Get a new width calculated from device
     */
    private int getNewTextViewSize() {
        if (newTextViewSize <= 0) {
            WindowManager wm = (WindowManager) this.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrices = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrices);
            // The threshold scales linearly with screen width. A screen as wide as
            // ORIGINAL_SCREEN_WIDTH gives 399 pixels, one twice that width gives 798, and
            // truncation drops any fraction.
            newTextViewSize = metrices.widthPixels * 399 / RAQuizzesAdapter.ORIGINAL_SCREEN_WIDTH;
        }
        return newTextViewSize;
    }

    /**
     * Stored as each row's tag. getView assumes any recycled view carries one, because it casts
     * the tag without checking.
     */
    static class ViewHolder {
        LinearLayout container;
        ImageView imgToday;
        ImageView imgS;
        /**
         * Passed to AnswerItemListener together with container, so a click can change them.
         */
        ImageView imgCorrect;
        TextView lblQueEng;
        TextView lblQueAlt;
        /**
         * Emptied and refilled with answer views on every bind.
         */
        LinearLayout layoutAns;
    }

}
