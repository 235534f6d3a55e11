/*
 * Toggles dimming behind an overlay window when the state changes. Enabled sets FLAG_DIM_BEHIND
 * with a 0.3 dim amount; disabled clears the flag and sets the dim to 0. updateViewLayout then
 * reapplies the same params object to anchorView, which must already be added to windowManager.
 */
package com.example.taxipro;

import android.view.View;
import android.view.WindowManager;

public final class WindowDimmer implements StateCallback
{
	public final WindowManager.LayoutParams layoutParams;
	public final WindowManager windowManager;
	public final View anchorView;

	public WindowDimmer(View view,WindowManager.LayoutParams params,WindowManager manager)
	{
		layoutParams = params;
		windowManager = manager;
		anchorView = view;
	}

	@Override
	public final void onStateChanged(boolean enabled)
	{
		layoutParams.flags = enabled ? layoutParams.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND : layoutParams.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = enabled ? 0.3f : 0.0f;
		windowManager.updateViewLayout(anchorView,layoutParams);
	}
}
