/*
 * Draws a battery-level line chart over hours 0 to 24 from the BatteryRecord rows in the default
 * Realm. updateChartData reads the rows in hour order and splits them at every row whose id
 * contains "full". Each split adds a closed segment of the rows before it and a short connector
 * through its neighbours. Any rows after the last split form an open tail, and a dashed line joins
 * the origin to the "start" row. setupChart binds the chart field and fixes the axes before the
 * first load, and onResume reloads the data and redraws on each return.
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
import ixlara.fastcharger.batterysaver.model.BatteryRecord;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * The chart of two days ago: the same segments as YesterdayChartFragment, over the points that
 * MyService moves into BatteryRecord at each date change.
 */
public class BeforeYesterdayChartFragment extends Fragment {

    /**
     * Bound in setupChart, which onCreateView calls before the fragment can resume;
     * updateChartData writes to it and needs it bound first.
     */
    private LineChart chart;

    /**
     * Opens its own Realm and builds one LineData from scratch on each call. It holds one
     * connector set and one closed segment per "full" row, one open tail set if the last row is
     * not "full", and one dashed origin line. It closes the Realm before returning.
     */
    private void updateChartData() {
        OrderedRealmCollection olderReadings;
        int start = 0;
        Realm realm = Realm.getDefaultInstance();

        // When a "start" row exists, its hour becomes the lower bound of the query, and the or()
        // branch keeps the start row itself in the results.
        BatteryRecord startReading = (BatteryRecord) realm.where(BatteryRecord.class).equalTo("id", "start").findFirst();

        LineData dataSets = new LineData();

        if(startReading !=null){

            olderReadings = realm.where(BatteryRecord.class)
                    .notEqualTo("id", "now")
                    .greaterThan("hour", startReading.getHour())
                    .or().equalTo("id", "start")
                    .findAll()
                    .sort("hour");
        }else{
            // Without a start row, every row except "now" is charted.
            olderReadings = realm.where(BatteryRecord.class)
                    .notEqualTo("id", "now")
                    .findAll()
                    .sort("hour");

        }

        // Example with five rows where only index 2 is a "full" row. At p=2 the connector joins
        // rows 1, 2 and 3, the closed segment holds rows 0 and 1, and start becomes 3. At p=4, the
        // last index, the tail holds rows 3 and 4.
        for (int p = 0; p < olderReadings.size(); p++) {
            if (((BatteryRecord) olderReadings.get(p)).getId().contains("full")) {

                ArrayList<Entry> connectorEntries = new ArrayList<Entry>();

                ArrayList<Entry> entries = new ArrayList<Entry>();

                // A neighbour is added only when one exists. A "full" row at the first or last
                // index therefore gets a connector of just two points.
                if (p!=0) {

                    connectorEntries.add
                            (new Entry(((BatteryRecord) olderReadings.get(p - 1)).getHour(),((BatteryRecord) olderReadings.get(p - 1)).getLevel()));
                }

                connectorEntries.add(new Entry(((BatteryRecord) olderReadings.get(p)).getHour(),((BatteryRecord) olderReadings.get(p)).getLevel()));

                if(p < olderReadings.size() -1){

                    connectorEntries.add(new Entry(((BatteryRecord) olderReadings.get(p + 1)).getHour(), ((BatteryRecord) olderReadings.get(p + 1)).getLevel()));
                }

                LineDataSet connectionSet = new LineDataSet(connectorEntries, "");
                connectionSet.setColor(ThemeManager.toolbarColor);
                connectionSet.setDrawCircles(false);
                connectionSet.setLineWidth(1.5f);
                connectionSet.setDrawValues(false);
                connectionSet.setDrawFilled(true);

                // The segment runs from start to p-1, so the "full" point itself is drawn only by
                // the connector, which has no circles. A "full" row right at start gives an empty
                // segment.
                for(int s = start; s < p; s++ ){
                    entries.add(new Entry(((BatteryRecord) olderReadings.get(s)).getHour(),((BatteryRecord) olderReadings.get(s)).getLevel()));
                }

                LineDataSet fullSet = new LineDataSet(entries, "");

                fullSet.setColor(ThemeManager.toolbarColor);
                fullSet.setCircleColor(ThemeManager.headerColor);
                fullSet.setLineWidth(1.5f);
                fullSet.setCircleRadius(3f);
                fullSet.setDrawCircleHole(false);
                fullSet.setCircleHoleRadius(3f);
                fullSet.setDrawValues(false);
                fullSet.setDrawFilled(true);

                // From API 18 the gradient drawable fills the area under the line; older versions
                // fall back to a solid fill colour.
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
                // The next segment begins right after the "full" row.
                start = p+1;

            }else if(p == olderReadings.size()-1){

                // This branch runs only at the last index when that row is not "full". It takes
                // rows start to p inclusive and draws them with hollow circles, unlike the closed
                // segments. If the last row is "full", no tail is added.
                ArrayList<Entry> tailEntries = new ArrayList<Entry>();

                for(int s = start; s <= p; s++ ){

                    tailEntries.add(new Entry(((BatteryRecord) olderReadings.get(s)).getHour(), ((BatteryRecord) olderReadings.get(s)).getLevel()));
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

        // With no rows, setData is skipped, so the chart keeps whatever it showed before, or its
        // no-data text.
        if(!olderReadings.isEmpty()){

            ArrayList<Entry> connectorEntries = new ArrayList<Entry>();
            // The dashed line starts at hour 0, level 0 and runs to the start row's point. Without
            // a start row in the results it holds only this one point.
            connectorEntries.add(new Entry(0f,0f));

            // Searches inside the already filtered results, not the whole table.
            BatteryRecord filteredStart = (BatteryRecord) olderReadings.where().equalTo("id","start").findFirst();
            if(filteredStart !=null) {
                connectorEntries.add(new Entry(filteredStart.getHour(), filteredStart.getLevel()));
            }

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
            dataSets.addDataSet(connectionSet);

            chart.setData(dataSets);
        }

        // Each Entry holds plain floats copied from the rows, so the chart does not read from the
        // Realm after it is closed.
        realm.close();
    }

    /**
     * The argument bundle is empty, and nothing in the fragment reads arguments.
     */
    public static BeforeYesterdayChartFragment newInstance() {
        Bundle bundle = new Bundle();
        final BeforeYesterdayChartFragment fragment = new BeforeYesterdayChartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs once per created view. It configures the axes, with the x axis fixed to 0 to 24 hours
     * and the y axis to 0 to 100 percent, and hides the right axis, then loads the first data.
     */
    private void setupChart(View view) {
        chart = (LineChart) view.findViewById(R.id.before_yesterday_chart);

        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Hours under 10 get a leading zero: 7.0 gives "07:00" and 13.0 gives "13:00". The
                // cast drops any fraction, so 7.5 also gives "07:00".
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
                // The zero line is left unlabelled: 0 gives "" and 40 gives "40%".
                return (value == 0) ? "" : percentage;
            }
        });

        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        updateChartData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_before_yesterday_chart, container,
                false);

        setupChart(rootView);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so rows written while the fragment was away are shown, and
        // invalidate forces the redraw.
        updateChartData();
        chart.invalidate();
    }
}
