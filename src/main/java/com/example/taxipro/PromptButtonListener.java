package com.example.taxipro;

import android.view.View;
import android.widget.FrameLayout;

/**
 * A button of the journey prompt: the prompt is taken down, then the answer's task runs. index 0
 * is НЕ and 1 is ДА. A tap on a prompt that is no longer shown is ignored.
 */
public final class PromptButtonListener implements View.OnClickListener {
    public final ui.HttpRequest overlay;
    public final FrameLayout promptLayout;
    public final Runnable task;
    public final int index;

    public PromptButtonListener(ui.HttpRequest overlay, FrameLayout promptLayout, Runnable task, int index) {
        this.overlay = overlay;
        this.promptLayout = promptLayout;
        this.task = task;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        if (overlay.promptLayout != promptLayout) return;
        overlay.dismissPrompt();
        task.run();
    }
}
