/*
 * Builds a dialog with a transparent window that shows one message, plus a cancel icon that is
 * visible only when the dialog is cancelable and cancels it when tapped.
 */
package com.dalbelix.saffron.component.question;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.interfaces.CEO;

public class InfoDialog extends Dialog {
    TextView txtInfo;
    ImageView imageViewCancel;

    public InfoDialog(CEO ceo, String title, boolean cancelble) {
        super(ceo.getContext());

        setCancelable(cancelble);

        // When cancelable, the platform default for outside touches is left as it is.
        if (!cancelble)
            setCanceledOnTouchOutside(false);

        setContentView(R.layout.info_dialog);
        // The window background is cleared so only the layout's own drawn shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtInfo = findViewById(R.id.txt_info);
        imageViewCancel = findViewById(R.id.imageViewCancel);
        txtInfo.setText(title);


        // INVISIBLE keeps the icon's space in the layout, so the message does not shift whether or
        // not the icon shows.
        imageViewCancel.setVisibility(cancelble == false ? View.INVISIBLE : View.VISIBLE);

        imageViewCancel.setOnClickListener(v -> {
            cancel();
        });


    }
}
