/*
 * Binds one menu entry to DngCaptureMenuTestlet.startCameraTest. The constructor stores the
 * sub-testlet, tag, argument string, float value and index, and each click forwards exactly those
 * stored values.
 */
package app.fentato;

import android.view.View;

public final class MenuItemClickListener implements View.OnClickListener {

	public final DngCaptureMenuTestlet owner;
	public final DngCaptureMenuSubTestlet testlet;
	public final String tag;
	public final String argument;
	public final float value;
	public final int index;

	public MenuItemClickListener(DngCaptureMenuTestlet owner, DngCaptureMenuSubTestlet testlet, String tag, String argumentValue, float value, int index) {
		this.owner = owner;
		this.testlet = testlet;
		this.tag = tag;
		this.argument = argumentValue;
		this.value = value;
		this.index = index;
	}

	@Override
	public final void onClick(View arg0)
	{
		owner.startCameraTest(testlet, tag, argument, value, index);
	}
}
