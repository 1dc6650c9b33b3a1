package com.dalbelix.saffron.component.question;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.interfaces.CEO;

/**
 * Dialog asking a question with two answer buttons. It reports "1" or "2" through ceo.jobDone and
 * then closes.
 */
public class TwoWayQuestionDialog extends Dialog {
    CEO ceo;
    String question, reporterId, answer1, answer2;

    TextView txtQuestion;
    Button btnAns1, btnAns2;

    public TwoWayQuestionDialog(CEO Ceo, String Question, String Ans1, String Ans2, String reporterId) {
        super(Ceo.getContext());

        ceo = Ceo;
        question = Question;
        answer1 = Ans1;
        answer2 = Ans2;
        this.reporterId = reporterId;

        // The content view must be set before the findViewById lookups below, or they return null.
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
                // The source is the listener, as with the first button; callers cannot identify
                // the dialog from it.
                ceo.jobDone(reporterId, "2", null, this);
                TwoWayQuestionDialog.this.dismiss();
            }
        });
    }
}
