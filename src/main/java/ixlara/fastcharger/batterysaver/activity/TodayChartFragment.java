/*
 * Draws today's battery-level history as a line chart from Realm BatteryThresholds records, with
 * hours 0 to 24 on the x axis and level 0 to 100 on the y axis. onCreateView calls setupChart,
 * which styles the chart once and then calls updateChartData; onResume calls updateChartData again
 * and redraws. updateChartData takes readings below the current hour fraction, sorted by hour, and
 * splits them into separate data sets at each reading whose id contains "full". It also adds a
 * dashed set from the origin to the "start" record and a Realm-backed set for the latest reading
 * and the "now" record. Because that last set reads Realm live, the instance stays open in a field
 * until the next rebuild or onDestroy.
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
import com.github.mikephil.charting.data.realm.implementation.RealmLineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.model.BatteryThresholds;
import ixlara.fastcharger.batterysaver.util.DateUtils;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class TodayChartFragment extends Fragment {
    /**
     * Assigned in setupChart; updateChartData and onResume dereference it, so both need the view
     * to exist first.
     */
    private LineChart chart;
    /**
     * The Realm the chart's "now" data set reads from: kept open while the chart shows it, closed
     * when the data is rebuilt and when the fragment is destroyed.
     */
    private Realm realm;

    /**
     * Rebuilds the whole LineData on each call, so repeated calls from setupChart and onResume
     * replace the chart's data rather than adding to it.
     */
    private void updateChartData() {
        OrderedRealmCollection currentReadings;
        int start = 0;
        // The chart from the previous call no longer needs its Realm-backed set, so the old
        // instance is closed before opening a new one; without this each resume would leave
        // another instance open.
        if (realm != null) realm.close();
        realm = Realm.getDefaultInstance();

        // findFirst yields null when no "start" record exists, which selects the unfiltered query
        // below.
        BatteryThresholds startReading = (BatteryThresholds) realm.where(BatteryThresholds.class).equalTo("id", "start").findFirst();

        LineData dataSets = new LineData();

        if(startReading !=null){
            // With a "start" record, readings before its amount are also dropped; as a worked
            // case, an amount of 7.6 keeps the start record and the hours above 7.6 up to the
            // current hour fraction.
            currentReadings = realm.where(BatteryThresholds.class)
                    .lessThan("hour", DateUtils.getCurrentHourFraction())
                    .notEqualTo("id", "now")
                    .greaterThan("hour", startReading.getHour())
                    .or().equalTo("id", "start")
                    .findAll()
                    .sort("hour");
        }else{
            // Without a start record only the current-hour cutoff and the "now" exclusion apply.
            currentReadings = realm.where(BatteryThresholds.class)
                    .lessThan("hour", DateUtils.getCurrentHourFraction())
                    .notEqualTo("id", "now")
                    .findAll()
                    .sort("hour");
        }

        // Splits the sorted readings at every "full" id. Worked case: ids start, a, full1, b, c at
        // indices 0 to 4. At p=2 a connector set gets indices 1, 2 and 3, a full set gets indices
        // 0 and 1, and start becomes 3. At p=4 the tail set gets indices 3 and 4.
        for (int p = 0; p < currentReadings.size(); p++) {
            // contains, not equals, so any id with "full" anywhere in it starts a new segment.
            if (((BatteryThresholds) currentReadings.get(p)).getId().contains("full")) {
                ArrayList<Entry> connectorEntries = new ArrayList<Entry>();

                ArrayList<Entry> entries = new ArrayList<Entry>();

                // grab the closest reading BEFORE the full reading

                if (p!=0) {

                    connectorEntries.add
                            (new Entry(((BatteryThresholds) currentReadings.get(p - 1)).getHour(), ((BatteryThresholds) currentReadings.get(p - 1)).getLevel()));
                }
                // The full reading is only ever drawn through this connector set, never as a
                // circled point, because the preceding segment stops before index p.
                connectorEntries.add(new Entry(((BatteryThresholds) currentReadings.get(p)).getHour(),((BatteryThresholds) currentReadings.get(p)).getLevel()));

                // grab the closest reading AFTER the full reading

                if(p < currentReadings.size()-1){

                    connectorEntries.add
                            (new Entry(((BatteryThresholds) currentReadings.get(p + 1)).getHour(), ((BatteryThresholds) currentReadings.get(p + 1)).getLevel()));
                }

                // The connector has no circles, so the step through the full reading shows as a
                // plain filled line between segments.
                LineDataSet connectionSet = new LineDataSet(connectorEntries, "");
                connectionSet.setColor(ThemeManager.toolbarColor);
                connectionSet.setDrawCircles(false);
                connectionSet.setLineWidth(1.5f);
                connectionSet.setDrawValues(false);
                connectionSet.setDrawFilled(true);

                // record the readings since the last full reading up to the current index
                for(int s = start; s < p; s++ ){
                    entries.add(new Entry(((BatteryThresholds) currentReadings.get(s)).getHour(),((BatteryThresholds) currentReadings.get(s)).getLevel()));
                }

                // Holds indices start to p-1. When two full readings are adjacent this list is
                // empty.
                LineDataSet fullSet = new LineDataSet(entries, "");

                fullSet.setColor(ThemeManager.toolbarColor);
                fullSet.setCircleColor(ThemeManager.headerColor);
                fullSet.setLineWidth(1.5f);
                fullSet.setCircleRadius(3f);
                fullSet.setDrawCircleHole(true);
                fullSet.setCircleHoleRadius(3f);
                fullSet.setDrawValues(false);
                fullSet.setDrawFilled(true);

                // Drawable fills are used from API 18 (JELLY_BEAN_MR2) up; older devices get the
                // solid soft accent color instead.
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
                // The next segment begins after the full reading, so no reading is repeated in two
                // circled sets.
                start = p+1;

            }else if(p == currentReadings.size()-1){

                // Reached only when the last reading is not "full". A trailing full reading gets
                // its connector and no tail set.
                ArrayList<Entry> tailEntries = new ArrayList<Entry>();

                for(int s = start; s <= p; s++ ){

                    tailEntries.add(new Entry(((BatteryThresholds) currentReadings.get(s)).getHour(),((BatteryThresholds) currentReadings.get(s)).getLevel()));
                }

                LineDataSet tailSet = new LineDataSet(tailEntries, "");
                tailSet.setColor(ThemeManager.toolbarColor);
                tailSet.setCircleColor(ThemeManager.headerColor);
                tailSet.setLineWidth(1.5f);
                tailSet.setCircleRadius(3f);
                tailSet.setCircleHoleRadius(3f);
                tailSet.setDrawCircleHole(true);
                tailSet.setDrawValues(false);
                tailSet.setDrawFilled(true);

                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    tailSet.setFillDrawable(ContextCompat.getDrawable(getActivity(), ThemeManager.gradientBackground));
                }else{
                    tailSet.setFillColor(ThemeManager.colorAccentSoft);
                }

                dataSets.addDataSet(tailSet);

            }
        }
        // When the query returns nothing, the previous data is cleared and the no-data text shows.
        if(!currentReadings.isEmpty()){
            ArrayList<Entry> connectorEntries = new ArrayList<Entry>();
            // The dashed line always starts at the chart origin, hour 0 and level 0.
            connectorEntries.add(new Entry(0f,0f));
            // This searches within the results already filtered above, which keep the "start"
            // record.
            BatteryThresholds filteredStart = (BatteryThresholds) currentReadings.where().equalTo("id","start").findFirst();
            if(filteredStart!=null) {
                connectorEntries.add(new Entry(filteredStart.getHour(), filteredStart.getLevel()));
            }

            LineDataSet connectionSet = new LineDataSet(connectorEntries, "");
            connectionSet.setColor(ThemeManager.toolbarColor);
            // A 10-pixel dash, 5-pixel gap and zero phase mark this line apart from the solid
            // measured segments.
            connectionSet.enableDashedLine(10f,5f,0f);
            connectionSet.setDrawCircles(false);
            connectionSet.setLineWidth(1f);
            connectionSet.setDrawValues(false);
            connectionSet.setDrawFilled(true);

            //grab latest now

            OrderedRealmCollection realmResults = realm.where(BatteryThresholds.class)
                    .equalTo("hour", Float.valueOf(((BatteryThresholds) currentReadings.last()).getHour())).or().equalTo("id", "now")
                    .findAll();

            // Unlike the copied Entry lists, this set reads the "hour" and "percentage" fields
            // straight from the live results, so the Realm must stay open while the chart draws
            // it.
            RealmLineDataSet batDataSet = new RealmLineDataSet
                    (realmResults, "hour", "percentage");
            batDataSet.setColor(ThemeManager.toolbarColor);
            batDataSet.setDrawCircles(false);
            batDataSet.setLineWidth(1.5f);
            batDataSet.setDrawValues(false);
            batDataSet.setDrawFilled(true);

            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeManager.gradientBackground);
                batDataSet.setFillDrawable(drawable);
                connectionSet.setFillDrawable(drawable);

            }else{
                batDataSet.setFillColor(ThemeManager.colorAccentSoft);
                connectionSet.setFillColor(ThemeManager.colorAccentSoft);
            }

            dataSets.addDataSet(connectionSet);

            dataSets.addDataSet(batDataSet);
            // The dashed set and the Realm set are added last, after every segment from the loop.
            chart.setData(dataSets);
        }else{
            // Clearing the data makes the chart fall back to the no-data text set in setupChart.
            chart.setData(null);
        }
    }


    /**
     * Attaches an empty Bundle; the fragment reads no arguments.
     */
    public static TodayChartFragment newInstance() {
        Bundle bundle = new Bundle();
        final TodayChartFragment fragment = new TodayChartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupChart(View view) {

        chart = (LineChart) view.findViewById(R.id.today_chart);

        chart.setDescription(null);

        chart.getLegend().setEnabled(false);

        chart.setDrawGridBackground(false);

        // With touch disabled, the chart cannot be dragged or zoomed away from the fixed axis
        // ranges set below.
        chart.setTouchEnabled(false);

        chart.setNoDataText(getString(R.string.no_chart_data_available));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates rather than rounds, e.g. 7.6 becomes "07:00" and 13.2 becomes "13:00".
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
                // Hides the 0% label at the bottom, e.g. 0 gives "" and 50 gives "50%".
                return (value == 0) ? "" : percentage;
            }
        });

        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        // Five labels over the fixed range 0 to 100.
        leftAxis.setLabelCount(5);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        YAxis rightAxis = chart.getAxisRight();
        // disable the right labels
        rightAxis.setEnabled(false);

        // Runs after every axis is configured and chart is assigned, since updateChartData
        // dereferences chart.
        updateChartData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today_chart, container,
                false);
        // Builds the chart data immediately, so the first display runs the query once here and
        // again in onResume.
        setupChart(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the data on each resume so readings stored while the fragment was paused
        // appear. invalidate then forces a redraw.
        updateChartData();
        chart.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance kept open for the Realm-backed data set.
        if (realm != null) realm.close();
    }
}
