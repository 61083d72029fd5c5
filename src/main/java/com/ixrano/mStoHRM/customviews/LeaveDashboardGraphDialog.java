/*
 * Shows a full-screen, non-cancelable dialog with a bar chart of one value per position, labelled
 * with month names. The caller passes the values as strings; each one becomes a bar whose x index
 * is its list position, so the first value sits under "Jan". Only the close icon dismisses the
 * dialog. The two extra constructors leave mContext unset, so only the two-argument-free Context
 * constructor can drive showLeaveDashboardGraph.
 */
package com.ixrano.mStoHRM.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixrano.mStoHRM.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class LeaveDashboardGraphDialog extends Dialog {

    public Dialog dialog;
    public ImageView ivCloseTermsDialog;
    public BarChart barChart;
    public Context mContext;
    public List<Integer> leaveCount = new ArrayList<>();

    public LeaveDashboardGraphDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public static Dialog getDialog(LeaveDashboardGraphDialog leaveDashboardGraphDialog) {
        return leaveDashboardGraphDialog.dialog;
    }

    /**
     * Every string in leaveCountData must parse as a float, or Float.parseFloat throws and no
     * dialog is shown.
     */
    public void showLeaveDashboardGraph(List<String> leaveCountData) {

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.leave_dashboard_graph);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        ivCloseTermsDialog = (ImageView) dialog.findViewById(R.id.ivCloseTermsDialog);
        barChart = (BarChart) dialog.findViewById(R.id.barChart);

        ivCloseTermsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(LeaveDashboardGraphDialog.this).dismiss();
            }
        });

        // Six colors are given; the dataset reuses them by bar index modulo six, so the seventh
        // bar is black again.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.black));
        colors.add(ContextCompat.getColor(mContext, R.color.red));
        colors.add(ContextCompat.getColor(mContext, R.color.orange));
        colors.add(ContextCompat.getColor(mContext, R.color.ERR));
        colors.add(ContextCompat.getColor(mContext, R.color.CRIT));
        colors.add(ContextCompat.getColor(mContext, R.color.fingerauth_dialog_color_accent));

        ArrayList<BarEntry> entries = new ArrayList<>();

        // For ["3","0","5"] this builds entries (3, x0), (0, x1), (5, x2), drawn over Jan, Feb and
        // Mar.
        for (int i = 0; i < leaveCountData.size(); i++) {
            entries.add(new BarEntry(Float.parseFloat(leaveCountData.get(i)), i));
        }

        ArrayList<String> labels = new ArrayList<>();
        labels.add("Jan");
        labels.add("Feb");
        labels.add("Mar");
        labels.add("Apr");
        labels.add("May");
        labels.add("Jun");
        labels.add("Jul");
        labels.add("Aug");
        labels.add("Sep");
        labels.add("Oct");
        labels.add("Nov");
        labels.add("Dec");

        // The label text is not drawn, because the legend is disabled below.
        BarDataSet dataset = new BarDataSet(entries, "No Of Employees");
        // The bars grow from the axis over 5000 ms.
        barChart.animateY(5000);
        barChart.setDescription(null);
        Legend l = barChart.getLegend();
        l.setEnabled(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        XAxis x = barChart.getXAxis();
        x.setTextSize(10f);
        // A skip count of 0 forces every month label to be drawn, even when labels crowd.
        x.setLabelsToSkip(0);

        YAxis y = barChart.getAxisLeft();
        y.setTextSize(10f);
        // Pinning the minimum at 0 and the granularity at 1 keeps the axis from dropping below
        // zero and from showing fractional ticks.
        y.setAxisMinValue(0f);
        y.setGranularity(1f);
        y.setGranularityEnabled(true);
        // Asks for as many y labels as there are bars, without forcing that exact count.
        y.setLabelCount(entries.size(), false);

        dataset.setColors(colors);
        // This chart API pairs the twelve x labels with the bars by x index.
        BarData data = new BarData(labels, dataset);
        barChart.setData(data);
        // Triggers a redraw with the new data.
        barChart.invalidate();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * These constructors leave mContext null, so showLeaveDashboardGraph would build its Dialog
     * with a null context.
     */
    public LeaveDashboardGraphDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LeaveDashboardGraphDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
