/*
 * Asks a question with two answer buttons and reports the choice to the CEO under reporterId as
 * "1" or "2", then dismisses. The five-argument constructor sets up btnAns1 and btnAns2. The
 * longer constructors run it first and then adjust visibility, and they may route answer 1 through
 * btnAns3 with the same "1" report. The close icon calls cancel, so no jobDone call is made on
 * that path.
 */
package com.dalbelix.saffron.component.question;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.interfaces.CEO;

import leo.utils.StringUtils;

public class TwoWayQuestionDialog extends Dialog {
    CEO ceo;
    String question, reporterId, answer1, answer2;

    TextView txtQuestion;
    /**
     * btnAns3 and imageViewCancel are looked up only in the seven-argument constructor, so they
     * stay null when only the five-argument one runs.
     */
    Button btnAns1, btnAns2, btnAns3;
    ImageView imageViewCancel;

    public TwoWayQuestionDialog(CEO Ceo, String Question, String Ans1, String Ans2, String reporterId) {
        super(Ceo.getContext());

        ceo = Ceo;
        question = Question;
        answer1 = Ans1;
        answer2 = Ans2;
        this.reporterId = reporterId;

        setContentView(R.layout.two_way_question_dialog);

        txtQuestion = findViewById(R.id.txtQuestion);
        txtQuestion.setText(question);

        btnAns1 = findViewById(R.id.btnAns1);
        btnAns2 = findViewById(R.id.btnAns2);

        btnAns1.setText(answer1);
        btnAns2.setText(answer2);

        btnAns1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the listener itself is reported as the source
                ceo.jobDone(reporterId, "1", null, this);
                TwoWayQuestionDialog.this.dismiss();
            }
        });

        btnAns2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with btnAns1, the listener, not the dialog, is passed as the source, and the
                // report happens before dismissal.
                ceo.jobDone(reporterId, "2", null, this);
                TwoWayQuestionDialog.this.dismiss();
            }
        });
    }

    public TwoWayQuestionDialog(CEO Ceo, String Question, String Ans1, String Ans2, boolean yFirst, String reporterId) {
        // Passing false for showCancelButton means this form always hides the close icon.
        this(Ceo, Question, Ans1, Ans2, yFirst, reporterId, false);
    }

    /**
     * yFirst puts the first answer before the second (btnAns1), otherwise after it (btnAns3); a
     * blank second answer leaves one button. showCancelButton shows the close icon, which cancels
     * the dialog as Back does.
     */
    public TwoWayQuestionDialog(CEO Ceo, String Question, String Ans1, String Ans2, boolean yFirst, String reporterId, boolean showCancelButton) {
        this(Ceo, Question, Ans1, Ans2, reporterId);

        // These lookups can only happen after the chained constructor has called setContentView.
        btnAns3 = findViewById(R.id.btnAns3);
        imageViewCancel = findViewById(R.id.imageViewCancel);

        // Hiding btnAns1 and showing btnAns3 leaves exactly one visible button for answer 1 in
        // either branch, and both report "1".
        if (yFirst) {
            btnAns3.setVisibility(View.GONE);
        } else {
            btnAns1.setVisibility(View.GONE);
            btnAns3.setVisibility(View.VISIBLE);
            btnAns3.setText(answer1);
            btnAns3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ceo.jobDone(reporterId, "1", null, this);
                    TwoWayQuestionDialog.this.dismiss();
                }
            });
        }
        // This tests the Ans2 argument, the same value stored in answer2; a null, empty or
        // whitespace-only answer hides the second button, whatever yFirst is.
        if (StringUtils.isNullOrWhiteSpace(Ans2))
            btnAns2.setVisibility(View.GONE);

        imageViewCancel.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
        // cancel rather than dismiss is used, so this path sends no answer code to the CEO.
        imageViewCancel.setOnClickListener(v -> cancel());
    }
}
