package app.camera.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sec.android.app.camera.R;

/**
 * Up to three buttons sharing one click listener, placed by layoutButtons into the top or bottom
 * row. Callers tell clicks apart by view id (general_button1 to general_button3). The panel is
 * added to the container at construction and stays hidden until show.
 */
public final class ButtonPanel {
    public final View panelView;
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;
    /**
     * The row holding the placed buttons; null until layoutButtons.
     */
    public LinearLayout buttonContainer;

    public ButtonPanel(ViewGroup container, View.OnClickListener listener) {
        panelView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.button_panel, container, false);
        leftButton = (Button) panelView.findViewById(R.id.general_button1);
        centerButton = (Button) panelView.findViewById(R.id.general_button2);
        rightButton = (Button) panelView.findViewById(R.id.general_button3);
        leftButton.setOnClickListener(listener);
        centerButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        panelView.setVisibility(View.INVISIBLE);
        container.addView(panelView);
    }

    /**
     * type 3: left (blue, PASS) and center (red, FAIL) at the bottom. 5: the left button alone at
     * the bottom. 8: the left button at the top right, transparent but still clickable. Buttons
     * that a type does not use are GONE. The types are the older GeneralButtons layouts
     * BOTTOM_PASS_FAIL, Bottom1 and RIGHTTOP_MEGA.
     */
    public final void layoutButtons(int type) {
        LinearLayout top = (LinearLayout) panelView.findViewById(R.id.button_panel_top);
        LinearLayout bottom = (LinearLayout) panelView.findViewById(R.id.button_panel_bottom);
        switch (type) {
            case 3:
                rightButton.setVisibility(View.GONE);
                leftButton.setTextColor(Color.BLUE);
                centerButton.setTextColor(Color.RED);
                buttonContainer = bottom;
                break;
            case 5:
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                buttonContainer = bottom;
                break;
            case 8:
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                bottom.removeView(leftButton);
                top.addView(leftButton);
                top.setGravity(Gravity.RIGHT);
                // Wrap content with no weight keeps the button at 100 px at the right edge. Alpha
                // 0 hides it but it still gets touches; the blank lines make it taller.
                leftButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                leftButton.setWidth(100);
                leftButton.setAlpha(0);
                leftButton.setText("\n\n\n");
                buttonContainer = top;
                break;
            default:
                break;
        }
    }

    public final void show() {
        panelView.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        panelView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the panel again for the next verdict.
     */
    public final void refresh() {
        show();
    }
}
