/*
 * Builds a result table under a title, with Good and Not Good buttons, inflated hidden into the
 * parent and revealed by show(). Each add method creates a TableRow of cells from createTextView,
 * attaches them through addTextViewToTableRow and appends the row to mTable. Every cell is white
 * with a 1-pixel margin, so the black or white row background shows through the gaps as grid
 * lines. addApertureTitleRow also styles the whole table, so calling it first gives later rows the
 * bordered, stretched look.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sec.factory.camera.R;

public class TableViewWidget {
    TableLayout mTable = null;
    View mView = null;
    /**
     * Each add method increments it once, and addApertureFinalResult increments it twice; nothing
     * inside this class reads it.
     */
    int mColumns = 0;

    public TableViewWidget(Context context, ViewGroup parentView, OnClickListener listener) {
        mView = LayoutInflater.from(context).inflate(R.layout.tcwidget_table_view, parentView, false);
        mTable = (TableLayout) mView.findViewById(R.id.table);
        mView.findViewById(R.id.buttonTableGood).setOnClickListener(listener);
        mView.findViewById(R.id.buttonTableNotGood).setOnClickListener(listener);
        mView.setVisibility(View.INVISIBLE);
        parentView.addView(mView);
    }

    /**
     * Each colour argument sets only that cell's text colour, and createTextView keeps every cell
     * background white; the cell-number text is black.
     */
    public void addApertureDataRow(String cellNumber, String df, int colorDF, String dof, int colorDOF, String cfd, int colorCFD) {
        TableRow row = new TableRow(mTable.getContext());
        row.setBackgroundColor(Color.BLACK);
        addTextViewToTableRow(row, createTextView(cellNumber, Color.BLACK));
        addTextViewToTableRow(row, createTextView(df, colorDF));
        addTextViewToTableRow(row, createTextView(dof, colorDOF));
        addTextViewToTableRow(row, createTextView(cfd, colorCFD));
        mTable.addView(row);
        mColumns++;
    }

    public void addAfCodeRow(String value, String passFail) {
        int color = Color.BLACK;
        TableRow row = new TableRow(mTable.getContext());
        row.setBackgroundColor(color);

        TextView textViewValue = createTextView(value, color);
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

        TextView textViewPassFail = createTextView(passFail, color);
        textViewPassFail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

        addTextViewToTableRow(row, textViewValue);
        addTextViewToTableRow(row, textViewPassFail);
        mTable.addView(row);

        mColumns++;
    }

    public void addFinalResult(String values, int color, int colspan) {
        TableRow row = new TableRow(mTable.getContext());
        row.setBackgroundColor(Color.WHITE);

        TextView textViewValues = createTextView(values, color);
        textViewValues.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

        addTextViewToTableRow(row, textViewValues);
        mTable.addView(row);

        // Layout params exist only after addView, because the row creates them when the child is
        // added, so they are read back here. span stretches the single cell across colspan
        // columns, for example 4 for a four-column table, and width -1 is MATCH_PARENT.
        TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) textViewValues.getLayoutParams();
        layoutParams.span = colspan;
        layoutParams.width = -1;
        layoutParams.weight = 1;
        textViewValues.setLayoutParams(layoutParams);
        textViewValues.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mColumns++;
    }

    public void addApertureFinalResult(String preset, String result, int color) {
        TableRow row = new TableRow(mTable.getContext());
        row.setBackgroundColor(Color.WHITE);

        TextView textViewPreset = createTextView(preset, Color.BLACK);
        textViewPreset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        TextView textViewResult = createTextView(result, color);
        textViewResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        addTextViewToTableRow(row, textViewPreset);
        addTextViewToTableRow(row, textViewResult);
        mTable.addView(row);

        // The preset cell spans two columns, so the row covers three columns: two for the preset
        // and one for the result.
        TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) textViewPreset.getLayoutParams();
        mColumns++;
        layoutParams.span = 2;
        layoutParams.width = -1;
        layoutParams.weight = 1;
        textViewPreset.setLayoutParams(layoutParams);
        textViewPreset.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mColumns++;
    }

    public void addApertureResultRow(String cellNumber, String df, String dof, String cfd) {
        TableRow row = new TableRow(mTable.getContext());
        int color = Color.BLACK;
        row.setBackgroundColor(color);
        addTextViewToTableRow(row, createTextView(cellNumber, color));
        addTextViewToTableRow(row, createTextView(df, color));
        addTextViewToTableRow(row, createTextView(dof, color));
        addTextViewToTableRow(row, createTextView(cfd, color));
        mTable.addView(row);
        mColumns++;
    }

    public void addApertureTitleRow(String status, String tofus, String dof, String cfd) {
        // Styles the whole table: a white outer layout, a black table whose 1-pixel padding draws
        // the outer border, and all columns stretched to share the width.
        mView.findViewById(R.id.tableViewLayout).setBackgroundColor(Color.WHITE);
        mTable.setBackgroundColor(Color.BLACK);
        mTable.setPadding(1, 1, 1, 1);
        mTable.setStretchAllColumns(true);
        TableRow row = new TableRow(mTable.getContext());
        int color = Color.BLACK;
        row.setBackgroundColor(color);
        addTextViewToTableRow(row, createTextView(status, color));
        addTextViewToTableRow(row, createTextView(tofus, color));
        addTextViewToTableRow(row, createTextView(dof, color));
        addTextViewToTableRow(row, createTextView(cfd, color));
        mTable.addView(row);
        mColumns++;
    }

    public void addTextViewToTableRow(TableRow tableRow, TextView textView) {
        addTextViewToTableRow(tableRow, textView, 0);
    }

    /**
     * The cast works because TableRow.LayoutParams extends LinearLayout.LayoutParams and addView
     * has just given the TextView row params; a weight of 0 or less leaves the default weight
     * untouched.
     */
    public void addTextViewToTableRow(TableRow tableRow, TextView textView, int weight) {
        tableRow.addView(textView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.setMargins(1, 1, 1, 1);

        if (weight > 0)
            layoutParams.weight = weight;

        textView.setLayoutParams(layoutParams);
    }

    public TextView createTextView(String value, int color) {
        TextView textView = new TextView(mTable.getContext());
        textView.setTextColor(color);
        textView.setText(value);
        // The 10-pixel left padding keeps text off the grid line, and the white background is what
        // the 1-pixel margins cut into to draw the grid.
        textView.setPadding(10, 1, 1, 1);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }

    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        TextView textView = (TextView) mView.findViewById(R.id.tableTitle);
        textView.setText(title);
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the buttons visible; nothing in this class hides them again.
     */
    public void showButtons() {
        mView.findViewById(R.id.buttonTableNotGood).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.buttonTableGood).setVisibility(View.VISIBLE);
    }
}
