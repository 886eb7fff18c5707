/*
 * Draws a second battery-level line chart from BatteryReading records in Realm. It uses the same
 * split-at-"full" scheme as the today chart, but with no current-hour cutoff and no live "now"
 * series. onCreateView calls setupChart, which configures the axes once and then calls
 * updateChartData; onResume calls updateChartData again and redraws. Each rebuild opens its own
 * Realm instance, copies readings into plain chart entries and closes the instance at the end, so
 * no Realm state outlives the call.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.model.BatteryReading;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class YesterdayChartFragment extends Fragment {

    /**
     * Assigned in setupChart and used by updateChartData and onResume, so the view must exist
     * before either runs.
     */
    private LineChart chart;

    /**
     * Builds a fresh LineData from sorted readings. Every set holds copied Entry values, which
     * lets the Realm close before the chart draws.
     */
    private void updateChartData() {
        OrderedRealmCollection yesterdayReadings;
        int start = 0;
        // A local instance, opened and closed within this call.
        Realm realm = Realm.getDefaultInstance();

        // A null result selects the query without the start-hour filter.
        BatteryReading startReading = (BatteryReading) realm.where(BatteryReading.class).equalTo("id", "start").findFirst();

        LineData dataSets = new LineData();

        if(startReading !=null){

            // Only the "start" record's amount and the exclusion of "now" entries limit this
            // query; as a worked case, an amount of 7.6 keeps the start record and hours above 7.6.
            yesterdayReadings = realm.where(BatteryReading.class)
                    .notEqualTo("id", "now")
                    .greaterThan("hour", startReading.getHour())
                    .or().equalTo("id", "start")
                    .findAll()
                    .sort("hour");
        }else{
            yesterdayReadings = realm.where(BatteryReading.class)
                    .notEqualTo("id", "now")
                    .findAll()
                    .sort("hour");

        }

        // Same segmentation as today's chart. Worked case: ids a, full1, b at indices 0 to 2. At
        // p=1 the connector gets 0, 1 and 2, the full set gets 0, and start becomes 2. At p=2 the
        // tail set gets only index 2.
        for (int p = 0; p < yesterdayReadings.size(); p++) {
            // Any id containing "full" ends the current segment.
            if (((BatteryReading) yesterdayReadings.get(p)).getId().contains("full")) {

                ArrayList<Entry> connectorEntries = new ArrayList<Entry>();

                ArrayList<Entry> entries = new ArrayList<Entry>();

                // grab the closest reading BEFORE the full reading

                if (p!=0) {

                    connectorEntries.add
                            (new Entry(((BatteryReading) yesterdayReadings.get(p - 1)).getHour(),((BatteryReading) yesterdayReadings.get(p - 1)).getLevel()));
                }

                // The full reading appears only in this connector, never among the circled points.
                connectorEntries.add(new Entry(((BatteryReading) yesterdayReadings.get(p)).getHour(),((BatteryReading) yesterdayReadings.get(p)).getLevel()));

                // grab the closest reading AFTER the full reading

                if(p < yesterdayReadings.size() -1){

                    connectorEntries.add(new Entry(((BatteryReading) yesterdayReadings.get(p + 1)).getHour(), ((BatteryReading) yesterdayReadings.get(p + 1)).getLevel()));
                }

                // A circle-free connector bridges the gap between segments through the full
                // reading.
                LineDataSet connectionSet = new LineDataSet(connectorEntries, "");
                connectionSet.setColor(ThemeManager.toolbarColor);
                connectionSet.setDrawCircles(false);
                connectionSet.setLineWidth(1.5f);
                connectionSet.setDrawValues(false);
                connectionSet.setDrawFilled(true);

                // record the readings since the last full reading up to the current index
                for(int s = start; s < p; s++ ){
                    entries.add(new Entry(((BatteryReading) yesterdayReadings.get(s)).getHour(),((BatteryReading) yesterdayReadings.get(s)).getLevel()));
                }

                // Covers indices start to p-1. Its circles are drawn without a hole, unlike the
                // tail set.
                LineDataSet fullSet = new LineDataSet(entries, "");

                fullSet.setColor(ThemeManager.toolbarColor);
                fullSet.setCircleColor(ThemeManager.headerColor);
                fullSet.setLineWidth(1.5f);
                fullSet.setCircleRadius(3f);
                fullSet.setDrawCircleHole(false);
                fullSet.setCircleHoleRadius(3f);
                fullSet.setDrawValues(false);
                fullSet.setDrawFilled(true);

                // Drawable fills are used from API 18 (JELLY_BEAN_MR2) up; older devices get the
                // solid accent color.
                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeManager.gradientBackground);
                    connectionSet.setFillDrawable(drawable);
                    fullSet.setFillDrawable(drawable);

                }else{
                    connectionSet.setFillColor(ThemeManager.colorAccentSoft);
                    fullSet.setFillColor(ThemeManager.colorAccentSoft);
                }
                dataSets.addDataSet(connectionSet);
                dataSets.addDataSet(fullSet);
                // Moves the segment start past the full reading so the next circled set begins
                // after it.
                start = p+1;

            }else if(p == yesterdayReadings.size()-1){

                // Built only when the final reading is not "full".
                ArrayList<Entry> tailEntries = new ArrayList<Entry>();

                for(int s = start; s <= p; s++ ){

                    tailEntries.add(new Entry(((BatteryReading) yesterdayReadings.get(s)).getHour(), ((BatteryReading) yesterdayReadings.get(s)).getLevel()));
                }

                LineDataSet tailSet = new LineDataSet(tailEntries, "");
                tailSet.setColor(ThemeManager.toolbarColor);
                tailSet.setCircleColor(ThemeManager.headerColor);
                tailSet.setLineWidth(1.5f);
                tailSet.setCircleRadius(3f);
                tailSet.setDrawCircleHole(true);
                tailSet.setCircleHoleRadius(3f);
                tailSet.setDrawValues(false);
                tailSet.setDrawFilled(true);

                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeManager.gradientBackground);
                    tailSet.setFillDrawable(drawable);

                }else{
                    tailSet.setFillColor(ThemeManager.colorAccentSoft);
                }

                dataSets.addDataSet(tailSet);
            }
        }

        // When the query is empty, setData is not called. The chart keeps any data it last had, or
        // shows the no-data text if it never had any.
        if(!yesterdayReadings.isEmpty()){

            ArrayList<Entry> connectorEntries = new ArrayList<Entry>();
            // The dashed connector always starts at hour 0, level 0.
            connectorEntries.add(new Entry(0f,0f));

            // The lookup runs on the filtered results, which keep the "start" record; without one
            // only the origin point is added.
            BatteryReading filteredStart = (BatteryReading) yesterdayReadings.where().equalTo("id","start").findFirst();
            if(filteredStart !=null) {
                connectorEntries.add(new Entry(filteredStart.getHour(), filteredStart.getLevel()));
            }

            // Dashed with 10-pixel dashes and 5-pixel gaps to set it apart from the measured
            // segments.
            LineDataSet connectionSet = new LineDataSet(connectorEntries, "");
            connectionSet.setColor(ThemeManager.toolbarColor);
            connectionSet.enableDashedLine(10f,5f,0f);
            connectionSet.setDrawCircles(false);
            connectionSet.setLineWidth(1f);
            connectionSet.setDrawValues(false);
            connectionSet.setDrawFilled(true);

            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeManager.gradientBackground);
                connectionSet.setFillDrawable(drawable);

            }else{
                connectionSet.setFillColor(ThemeManager.colorAccentSoft);
            }
            // Added after the loop's segments; no live series follows, unlike the today chart.
            dataSets.addDataSet(connectionSet);

            chart.setData(dataSets);
        }

        // Safe to close here because all chart data was copied into Entry objects above.
        realm.close();
    }


    /**
     * Attaches an empty Bundle; no arguments are read.
     */
    public static YesterdayChartFragment newInstance() {
        Bundle bundle = new Bundle();
        final YesterdayChartFragment fragment = new YesterdayChartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupChart(View view) {
        chart = (LineChart) view.findViewById(R.id.yesterday_chart);

        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        // The text shows while the chart has no data set.
        chart.setNoDataText(getString(R.string.no_chart_data_available));


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Hours are truncated, e.g. 9.9 gives "09:00" and 18.5 gives "18:00".
                return value < 10 ? "0" + (int) value + ":00" : (int) value + ":00";
            }
        });

        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String percentage = (int) value + "%";
                // The 0 label is blanked, e.g. 0 gives "" and 75 gives "75%".
                return (value == 0) ? "" : percentage;
            }
        });

        // Fixed 0 to 100 range, so the scale does not change with the data.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));


        YAxis rightAxis = chart.getAxisRight();
        // disable the right labels
        rightAxis.setEnabled(false);

        // Called last, once chart and the axes are configured.
        updateChartData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yesterday_chart, container,
                false);

        // setupChart fills the chart once here; onResume then rebuilds it again.
        setupChart(rootView);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the data on each resume. invalidate forces a redraw with the new sets.
        updateChartData();
        chart.invalidate();
    }
}
