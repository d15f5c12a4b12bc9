// A stand-in for the maker's own FontAwesome button library, written for this project: a plain
// button with its text, without the icon font.
package de.th.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FontAwesomeButton extends AppCompatButton {

    public FontAwesomeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
