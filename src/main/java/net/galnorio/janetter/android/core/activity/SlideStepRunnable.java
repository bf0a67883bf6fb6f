/*
 * One step of the slide animation: it writes a left and a right margin onto the slide group's
 * layout params and shows the cover once the contents are pushed right.
 */
package net.galnorio.janetter.android.core.activity;

import android.widget.RelativeLayout;

import net.galnorio.janetter.android.core.util.ViewUtils;

/**
 * スライドの1コマ。コンテンツの左余白を動かし、開いている間はカバーを出す
 */
class SlideStepRunnable implements Runnable {

	private final MainActivity.SlideTask task;
	private final int leftMargin;
	private final int rightMargin;

	SlideStepRunnable(MainActivity.SlideTask task, int leftMargin, int rightMargin) {
		this.task = task;
		this.leftMargin = leftMargin;
		// The negative right margin keeps the contents at full width while it is moved aside.
		this.rightMargin = rightMargin;
	}

	@Override
	public void run() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)task.slideGroup.getLayoutParams();
		params.leftMargin = leftMargin;
		params.rightMargin = rightMargin;
		// Setting the params back makes the layout apply the new margins.
		task.slideGroup.setLayoutParams(params);

		// The slide group's context must be a MainActivity or this cast fails.
		MainActivity activity = (MainActivity)task.slideGroup.getContext();
		// Only a positive margin shows the cover; nothing here hides it, so a step with 0 leaves
		// the cover as it was.
		if (leftMargin > 0) {
			ViewUtils.show(activity.cover);
		}
	}
}
