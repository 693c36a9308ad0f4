// Stand-in for the support library's DrawerLayout (not served here): a FrameLayout whose child laid
// out with gravity END (or RIGHT) is the drawer, hidden until opened; no sliding or dimming.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
	private View drawer;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
				drawer = child;
				drawer.setVisibility(View.GONE);
			}
		}
	}

	/** Does nothing: the drawer opens without a shadow. */
	public void setDrawerShadow(int resId, int gravity) {
	}

	public void openDrawer(int gravity) {
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
	}

	public void closeDrawer(int gravity) {
		drawer.setVisibility(View.GONE);
	}

	public void closeDrawers() {
		drawer.setVisibility(View.GONE);
	}
}
