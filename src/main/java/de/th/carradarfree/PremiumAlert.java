/*
 * Builds a dialog that shows a caller-supplied text and a button that opens a fixed store page
 * with ACTION_VIEW. Constructing it does not display anything, so the caller still has to call
 * show(). Its cancel button can also finish the calling activity when fertig is true.
 */
package de.th.carradarfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.th.fontawesome.FontAwesomeButton;

@SuppressLint("ResourceType")
public class PremiumAlert extends AlertDialog.Builder {

    @SuppressLint("SetTextI18n")
    public PremiumAlert(final Activity activity, String text, boolean fertig) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogview = inflater.inflate(R.layout.dialog_premium, null);
        setView(dialogview);
        // Not cancelable, so tapping outside the dialog or pressing Back does nothing, and the
        // store button does not close the dialog either; only the cancel button dismisses it.
        setCancelable(false);
        setTitle(activity.getString(R.string.strGoPremium));
        TextView textView = (TextView) dialogview.findViewById(R.id.tv_text);
        textView.setText(text);

        FontAwesomeButton btnGo = (FontAwesomeButton) dialogview.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=de.th.carradarpremium");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        });

        setNegativeButton(R.string.txtCancel, (dialog, which) -> {
            // When fertig is true the activity is finished first, so cancelling also closes the
            // screen that opened the dialog.
            if (fertig){
                activity.finish();
            }
            dialog.cancel();
        });


        // Changes the background of the calling activity's own window, not the dialog's, to a
        // fixed semi-transparent ARGB colour.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8B050505")));

    }


}
