/*
 * Chat button that switches between read and unread icons and their spoken descriptions.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class MessageIconView extends androidx.appcompat.widget.AppCompatImageButton {

    public Boolean hasUnread;
    public MessageIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public final void setUnread(boolean unread) {
        // hasUnread starts as null, so the first call always applies; later calls with the same
        // value return early.
        if (hasUnread != null && hasUnread == unread) return;
        hasUnread = unread;
        Drawable d = ImageBackgroundRemover.removeBackground(getContext(),
                unread ? R.drawable.ic_chat_unread : R.drawable.ic_chat);
        setImageDrawable(d);
        setContentDescription(unread
                ? "Съобщения — има непрочетени съобщения" : "Съобщения");
        // The tint is applied again because the drawable was just replaced.
        ImageTintHelper.applyTint(this, AppUtils.getSelectedButtonStyle(getContext()));
    }
}
