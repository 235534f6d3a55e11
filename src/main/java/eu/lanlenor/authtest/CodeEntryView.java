package eu.lanlenor.authtest;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry for a six-digit confirmation code on the welcome layout (AuthTestLayout keeps it hidden
 * until a code is asked for).
 */
public final class CodeEntryView extends LinearLayout {
    public final EditText codeField;

    public CodeEntryView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        codeField = new EditText(context);
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeField.setGravity(Gravity.CENTER);
        codeField.setTextColor(Color.WHITE);
        codeField.setHintTextColor(0xFF9CA3AF);
        codeField.setHint(AuthStrings.localizeErrorCode(context, "SMS код"));
        codeField.setSingleLine(true);
        addView(codeField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The typed code, or null while it is not six digits. */
    public String code() {
        String text = codeField.getText().toString().trim();
        return text.matches("[0-9]{6}") ? text : null;
    }
}
