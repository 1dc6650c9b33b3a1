/*
 * Asks a question in a dialog with a text field and two answer buttons, and reports the choice to
 * the CEO through jobDone with reporterId, the answer number as a string and a ResponseBundle
 * holding that number and the typed text. Answer 1 is validated first: an optional non-empty
 * check, then an optional regex match. Each failed check shows a warning toast and leaves the
 * dialog open. Answer 2 is reported with no checks. Both clear the dismiss and cancel listeners
 * before dismissing, so closing after the report does not fire them.
 */
package com.dalbelix.saffron.component.question;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.utils.ToastUtils;

public class TwoWayEditTextDialog extends Dialog
{
	CEO ceo; // to report job done

	/*----------------------- view attributes ---------------------*/
	TextView txtQuestion;
	Button btnAns1;
	Button btnAns2;
	EditText editTextInputValue;
	ImageView imageViewCancel;

	/*----------------------------------------------------------------*/
	String question;
	String answer1;
	String answer2;
	String reporterId;
	/**
	 * Context used for the keyboard service and the warning toasts; it is taken from the same CEO
	 * as the dialog's own context.
	 */
	Context ctx;

	private final boolean checkRegex;
	private final String regexNotMatchPrompt;
	private final String regex;

	/*----------------------------------------------------------------*/

	public TwoWayEditTextDialog(CEO ceo, String question, String answer1, String answer2, boolean numericInput,
										 String InputHint, final boolean checkRegex, final String regex,
										 final String regexNotMatchPrompt, final boolean checkNullEmptyString,
										 final String nullOrEmptyStringErrorPrompt, boolean cancelble, String reporterId,int inputLenth)
	{
		// Delegating first sets the content view, so the input field exists when it is looked up
		// below.
		this(ceo, question, answer1, answer2, numericInput, InputHint, checkRegex, regex, regexNotMatchPrompt, checkNullEmptyString, nullOrEmptyStringErrorPrompt, cancelble, reporterId);

		EditText editTextInputVal;
		if ((editTextInputVal = findViewById(R.id.etInputValue)) != null)
		{
			InputFilter[] filterArray = new InputFilter[1];
			// setFilters replaces any filters from the layout; with inputLenth 10, an eleventh
			// character is rejected.
			filterArray[0] = new InputFilter.LengthFilter(inputLenth);
			editTextInputVal.setFilters(filterArray);
		}

	}

	/****************************/

	public TwoWayEditTextDialog(CEO ceo, String question, String answer1, String answer2, boolean numericInput,
			String InputHint, final boolean checkRegex, final String regex, final String regexNotMatchPrompt, 
			final boolean checkNullEmptyString, final String nullOrEmptyStringErrorPrompt, boolean cancelble, String reporterId)
	{
		super(ceo.getContext());

		/*------------------ store question/answers informations-----------------*/
		this.ctx = ceo.getContext();
		this.ceo = ceo;
		this.question = question;
		this.answer1 = answer1;
		this.answer2 = answer2;
		this.reporterId = reporterId;
		this.checkRegex = checkRegex;
		this.regexNotMatchPrompt = regexNotMatchPrompt;
		this.regex = regex;
		/*--------------------- Setup dialog view/titles/...etc ----------------------*/
		
		setCancelable(cancelble);
		
		// When cancelable, the platform default for outside touches is left as it is.
		if(cancelble == false)
			setCanceledOnTouchOutside(false);
		
		setContentView(R.layout.two_way_edittext_dialog);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtQuestion.setText(question);

		btnAns1 = (Button) findViewById(R.id.btnAns1);
		btnAns2 = (Button) findViewById(R.id.btnAns2);
		editTextInputValue = (EditText) findViewById(R.id.etInputValue);
		imageViewCancel = (ImageView) findViewById(R.id.imageViewCancel);
		// When cancelable, the icon keeps its visibility from the layout.
		if(cancelble == false)
		   imageViewCancel.setVisibility(View.INVISIBLE);

		imageViewCancel.setOnClickListener(v -> {
			cancel();
		});



		btnAns1.setText(answer1);
		btnAns2.setText(answer2);

		if (numericInput)
		{
			// Only the number class is set, with no sign or decimal flags.
			editTextInputValue.setInputType( InputType.TYPE_CLASS_NUMBER |InputType.TYPE_CLASS_NUMBER);
		}

		// A null hint leaves the hint from the layout.
		if (InputHint != null)
			editTextInputValue.setHint(InputHint);

		/*------------------- assign listeners for buttons ---------------------*/
		
		btnAns1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int selectedAnswer = 1;

				ResponseBundle responseBundle = new ResponseBundle();
				responseBundle.setSelectedAnswer(selectedAnswer);

				if( editTextInputValue != null )
					// textInput
					responseBundle.setTextInput(editTextInputValue.getText().toString());
					else responseBundle.setTextInput("");

				/*-- checks here --*/

				boolean allowToProceed = true;

				// Only null or "" fails here; whitespace such as "  " passes and is left to the
				// regex check.
				if (checkNullEmptyString)
				{
					if (responseBundle.getTextInput() == null || responseBundle.getTextInput().equals(""))
					{
						// fail on null or empty textInput
						allowToProceed = false;
						ToastUtils.showMagicShortToast(ctx, nullOrEmptyStringErrorPrompt, ToastUtils.MagicToastType.Warning);
					}
				}

				/*-- regular expression check --*/

				if (allowToProceed)
				{
					if (checkRegex)
					{
						// checkRegextAndPrompt shows its own warning toast when it returns false.
						allowToProceed = checkRegextAndPrompt(responseBundle.getTextInput(), regex, regexNotMatchPrompt);
					}
					else // checkRegex==false
					{
						allowToProceed = true;
					}
				}

				if (allowToProceed)
				{
					hideVirtualKeyboard(v);
					ceo.jobDone(reporterId, "" + selectedAnswer, responseBundle, this);
					// Listeners are cleared only after jobDone and before dismiss, so a caller's
					// dismiss listener does not also fire for an answer already reported.
					setOnDismissListener(null);
					setOnCancelListener(null);
					dismiss();
				}

			}

		});

		btnAns2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Answer 2 skips validation; listeners are cleared both before and after jobDone,
				// so any listener set during jobDone is also cleared.
				setOnDismissListener(null);
				setOnCancelListener(null);
				hideVirtualKeyboard(v);
				int selectedAnswer = 2;
				ResponseBundle responseBundle = new ResponseBundle();
				responseBundle.setSelectedAnswer(selectedAnswer);
				// textInput
				if( editTextInputValue != null )
				responseBundle.setTextInput(editTextInputValue.getText().toString());
				else responseBundle.setTextInput("");

				ceo.jobDone(reporterId, "" + selectedAnswer, responseBundle, this);
				
				setOnDismissListener(null);
				setOnCancelListener(null);
				dismiss();

			}

		});

	}

	/*----------------------------------------------------------------*/

	/**
	 * Try to hide virtual keyboard it is available for editing (or otherwise)
	 */
	private void hideVirtualKeyboard(View v)
	{
		try
		{
			// Needs both a view for the window token and a context; any exception is printed and
			// swallowed, so a keyboard failure never blocks the report.
			if( v != null && this.ctx != null )
			{
				InputMethodManager imm = (InputMethodManager) this.ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*----------------------------------------------------------------*/

	boolean checkRegextAndPrompt(String inputString, String regExpression, String promptOnFailMatching)
	{
		// A null input or a null pattern counts as a failed match and shows the same prompt.
		if (inputString == null || regExpression == null)
		{
			// fail on null textInput or regex
			if( this.ctx != null )
			ToastUtils.showMagicShortToast(ctx, promptOnFailMatching, ToastUtils.MagicToastType.Warning);
			return false;
		}

		/*--- check here ---*/

		boolean isMatched = false;
		// String.matches requires the whole string to match: with the pattern \d+, "12" passes but
		// "12a" fails.
		isMatched = inputString.matches(regExpression);

		/*--- End of check ---*/

		if (isMatched)
		{
			return true;
		}
		else
		// not matched
		{
			// The toast is skipped without a context, but the result is still false.
			if( this.ctx != null )
			ToastUtils.showMagicShortToast(ctx, promptOnFailMatching, ToastUtils.MagicToastType.Warning);
			return false;
		}
	}

	/*----------------------------------------------------------------*/
	
	public class ResponseBundle
 {
		/**
		 * Set by the buttons to 1 or 2; textInput is never null when a button builds the bundle,
		 * since a missing field gives "".
		 */
		int selectedAnswer;
		String textInput;
		
		public int getSelectedAnswer()
		{
			return selectedAnswer;
		}
		
		
		public void setSelectedAnswer(int selectedAnswer)
		{
			this.selectedAnswer = selectedAnswer;
		}
		
		
		public String getTextInput()
		{
			return textInput;
		}


		public void setTextInput(String textInput)
		{
			this.textInput = textInput;
		}
	};



	
}
