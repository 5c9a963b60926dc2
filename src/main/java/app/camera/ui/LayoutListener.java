package app.camera.ui;

import R.C_2;
import R.s_2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import i.D_2;
import i.f_2;

import j.I_2;
import j.J_2;
import j.P_2;
import j.T_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * type selects both the behaviour and the class target is cast to. Any type other than 0 to 3
 * expects a P_2.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final int type;

    public LayoutListener(int i, Object obj) {
        type = i;
        target = obj;
    }

    @Override
    public final void onGlobalLayout() {
        Object obj = target;
        switch (type) {
            case 0:
                // One-shot: the listener removes itself first, then sets the height to the current
                // width, so 540 px wide gives 540 px high.
                View view = (View) obj;
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams marginLayoutParams = (D.e_2) view.getLayoutParams();
                marginLayoutParams.height = view.getWidth();
                view.setLayoutParams(marginLayoutParams);
                return;
            case 1:
                // Acts only when b() is true, j_3 is non-empty and its first entry's a.y is false.
                // It then dismisses if anchor q is null or not shown; otherwise a.j() runs for
                // every entry.
                f_2 dropdownPopup = (f_2) obj;
                if (dropdownPopup.b()) {
                    ArrayList arrayList = dropdownPopup.j_3;
                    if (arrayList.size() > 0) {
                        if (!((i.e_2) arrayList.get(0)).a.y) {
                            View anchor = dropdownPopup.q;
                            if (anchor == null || !anchor.isShown()) {
                                dropdownPopup.dismiss();
                                return;
                            }
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                ((i.e_2) it.next()).a.j();
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Same pattern for a single entry: dismiss when o is null or hidden, otherwise
                // j.j().
                D_2 dialogPopup = (D_2) obj;
                if (dialogPopup.b() && !dialogPopup.j.y) {
                    View shownView = dialogPopup.o;
                    if (shownView == null || !shownView.isShown()) {
                        dialogPopup.dismiss();
                        return;
                    } else {
                        dialogPopup.j.j();
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                // Direction and alignment are passed to g.f only while the internal popup's b() is
                // false.
                T_2 spinner = (T_2) obj;
                if (!spinner.getInternalPopup().b()) {
                    int textDirection = J_2.b(spinner);
                    int textAlignment = J_2.a(spinner);
                    spinner.g.f(textDirection, textAlignment);
                }
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    I_2.a(viewTreeObserver, this);
                    return;
                }
                return;
            default:
                // Dismissed unless dropDownView passes s_2.b and has a visible area on screen,
                // which getGlobalVisibleRect writes into C. If both hold, s() then j() run.
                P_2 modalPopup = (P_2) obj;
                View dropDownView = modalPopup.E;
                WeakHashMap viewMap = C_2.a;
                if (s_2.b(dropDownView) && dropDownView.getGlobalVisibleRect(modalPopup.C)) {
                    modalPopup.s();
                    modalPopup.j();
                    return;
                } else {
                    modalPopup.dismiss();
                    return;
                }
        }
    }
}
