/*
 * A dialog holding an editable text field, prefilled with the given text, and a confirm button;
 * the caller attaches the button's click handler and reads the edited text back.
 */
package leo.component.textreader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalbelix.saffron.R;

public class TextReader extends Dialog {

    Button btnConfirm;
    EditText txtContent;
    String content;
    Context context;


    public TextReader(Context context,String text) {
        super(context);
        setContentView(R.layout.text_reader_dialog);
        txtContent = (EditText) findViewById(R.id.txtContent);
        txtContent.setText(text);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
    }

    public void setOnConfirmListener(View.OnClickListener listener){
        btnConfirm.setOnClickListener(listener);
    }

    public String getContent(){
        // Reads the field when called, so it returns what the user has typed so far, not the
        // constructor's text.
        content =txtContent.getText().toString();
        return content;
    }
}
