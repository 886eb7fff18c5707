package ixlara.fastcharger.batterysaver.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v4.c.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.e.d;
import com.github.mikephil.charting.j.h;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.model.BatteryThresholds;
import ixlara.fastcharger.batterysaver.util.DateUtils;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class TodayChartFragment extends l {
    private LineChart chart;
    /**
     * The Realm the chart's "now" data set reads from: kept open while the chart shows it, closed
     * when the data is rebuilt and when the fragment is destroyed.
     */
    private Realm realm;

    /**
     * Rebuilds every data set from Realm on each call, so repeated calls from setup and resume
     * always replace the chart data instead of adding to it.
     */
    private void updateChartData() {
        OrderedRealmCollection currentReadings;
        int start = 0;
        if (realm != null) realm.close();
        realm = Realm.getDefaultInstance();

        BatteryThresholds cachedBatteryReading = (BatteryThresholds) realm.where(BatteryThresholds.class).equalTo("id", "start").findFirst();

        j dataSets = new j();

        if(cachedBatteryReading !=null){
            // With a "start" record, readings before its amount are also dropped; as a worked
            // case, an amount of 7.6 keeps the start record and the hours above 7.6 up to the
            // current hour fraction.
            currentReadings = realm.where(BatteryThresholds.class)
                    .lessThan("hour", DateUtils.getCurrentHourFraction())
                    .notEqualTo("id", "now")
                    .greaterThan("hour", cachedBatteryReading.getAmount())
                    .or().equalTo("id", "start")
                    .findAll()
                    .sort("hour");
        }else{
            // Without a "start" record the only limits are the current hour fraction and the
            // exclusion of "now" entries; results are sorted by hour so neighbouring indexes are
            // neighbouring times.
            currentReadings = realm.where(BatteryThresholds.class)
                    .lessThan("hour", DateUtils.getCurrentHourFraction())
                    .notEqualTo("id", "now")
                    .findAll()
                    .sort("hour");
        }

        // Each reading labelled "full" closes a segment; a reading that is not full is only drawn
        // on its own here when it is the last one, as the tail segment.
        for (int p = 0; p < currentReadings.size(); p++) {
            if (((BatteryThresholds) currentReadings.get(p)).getLabel().contains("full")) {
                ArrayList<com.github.mikephil.charting.d.i> connectorEntries = new ArrayList<com.github.mikephil.charting.d.i>();

                ArrayList<com.github.mikephil.charting.d.i> entries = new ArrayList<com.github.mikephil.charting.d.i>();

                // grab the closest reading BEFORE the full reading

                if (p!=0) {

                    // Index p-1 is valid only because p is not 0 here; a full reading at the start
                    // of the list gets no left neighbour.
                    connectorEntries.add
                            (new com.github.mikephil.charting.d.i(((BatteryThresholds) currentReadings.get(p - 1)).getAmount(), ((BatteryThresholds) currentReadings.get(p - 1)).getLimit()));
                }
                connectorEntries.add(new com.github.mikephil.charting.d.i(((BatteryThresholds) currentReadings.get(p)).getAmount(),((BatteryThresholds) currentReadings.get(p)).getLimit()));

                // grab the closest reading AFTER the full reading

                if(p < currentReadings.size()-1){

                    // The right neighbour is added only when one exists, so a full reading at the
                    // end yields a connector of one or two points.
                    connectorEntries.add
                            (new com.github.mikephil.charting.d.i(((BatteryThresholds) currentReadings.get(p + 1)).getAmount(), ((BatteryThresholds) currentReadings.get(p + 1)).getLimit()));
                }

                // The connector is drawn without circles so it reads as a joining line between
                // segments rather than a run of readings.
                k connectionSet = new k(connectorEntries, "");
                connectionSet.b(ThemeManager.toolbarColor);
                connectionSet.b(false);
                connectionSet.e(1.5f);
                connectionSet.a(false);
                connectionSet.d(true);

                // record the readings since the last full reading up to the current index
                for(int s = start; s < p; s++ ){
                    entries.add(new com.github.mikephil.charting.d.i(((BatteryThresholds) currentReadings.get(s)).getAmount(),((BatteryThresholds) currentReadings.get(s)).getLimit()));
                }

                k fullSet = new k(entries, "");

                fullSet.b(ThemeManager.toolbarColor);
                fullSet.f(ThemeManager.headerColor);
                fullSet.e(1.5f);
                fullSet.c(3f);
                fullSet.c(true);
                fullSet.d(3f);
                fullSet.a(false);
                fullSet.d(true);

                // API 18 is the cutoff between a gradient drawable fill and a flat colour fill;
                // the same branch is used for every set below.
                if (h.d() >= 18) {

                    Drawable drawable = a_2.a(h(), ThemeManager.gradientBackground);
                    connectionSet.a(drawable);
                    fullSet.a(drawable);
                }else{
                    connectionSet.g(ThemeManager.colorAccentSoft);
                    fullSet.g(ThemeManager.colorAccentSoft);

                }

                dataSets.a(connectionSet);
                dataSets.a(fullSet);
                // The next segment begins after the full reading, so the full reading itself is
                // only ever plotted in its connector.
                start = p+1;

            }else if(p == currentReadings.size()-1){

                ArrayList<com.github.mikephil.charting.d.i> connectorEntries = new ArrayList<com.github.mikephil.charting.d.i>();

                // The tail includes index p, unlike the loop for full segments, because no
                // connector follows it.
                for(int s = start; s <= p; s++ ){

                    connectorEntries.add(new com.github.mikephil.charting.d.i(((BatteryThresholds) currentReadings.get(s)).getAmount(),((BatteryThresholds) currentReadings.get(s)).getLimit()));
                }

                k connectionSet = new k(connectorEntries, "");
                connectionSet.b(ThemeManager.toolbarColor);
                connectionSet.f(ThemeManager.headerColor);
                connectionSet.e(1.5f);
                connectionSet.c(3f);
                connectionSet.d(3f);
                connectionSet.c(true);
                connectionSet.a(false);
                connectionSet.d(true);

                if (h.d() >= 18) {
                    connectionSet.a(a_2.a(h(), ThemeManager.gradientBackground));
                }else{
                    connectionSet.g(ThemeManager.colorAccentSoft);
                }

                dataSets.a(connectionSet);

            }
        }
        // When the query returns nothing, the previous data is cleared and the no-data text shows.
        if(!currentReadings.isEmpty()){
            ArrayList<com.github.mikephil.charting.d.i> connectorEntries = new ArrayList<com.github.mikephil.charting.d.i>();
            // Draws a dashed line from the origin to the "start" record; with no "start" record it
            // holds only the origin point.
            connectorEntries.add(new com.github.mikephil.charting.d.i(0f,0f));
            // This searches within the results already filtered above, which keep the "start"
            // record.
            BatteryThresholds cachedBatteryReading2 = (BatteryThresholds) currentReadings.where().equalTo("id","start").findFirst();
            if(cachedBatteryReading2!=null) {
                connectorEntries.add(new com.github.mikephil.charting.d.i(cachedBatteryReading2.getAmount(), cachedBatteryReading2.getLimit()));
            }

            k connectionSet = new k(connectorEntries, "");
            connectionSet.b(ThemeManager.toolbarColor);
            connectionSet.a(10f,5f,0f);
            connectionSet.b(false);
            connectionSet.e(1f);
            connectionSet.a(false);
            connectionSet.d(true);

            //grab latest now

            OrderedRealmCollection realmResults = realm.where(BatteryThresholds.class)
                    .equalTo("hour", Float.valueOf(((BatteryThresholds) currentReadings.last()).getAmount())).or().equalTo("id", "now")
                    .findAll();

            // This set reads "hour" and "percentage" straight from the Realm results, so the query
            // above must stay open until the chart is drawn.
            com.github.mikephil.charting.d.a.b.a batDataSet = new com.github.mikephil.charting.d.a.b.a
                    (realmResults, "hour", "percentage");
            batDataSet.b(ThemeManager.toolbarColor);
            batDataSet.c(false);
            batDataSet.b(1.5f);
            batDataSet.a(false);
            batDataSet.b(true);

            if (h.d() >= 18) {

                Drawable drawable = a_2.a(h(), ThemeManager.gradientBackground);
                batDataSet.a(drawable);
                connectionSet.a(drawable);

            }else{
                batDataSet.f(ThemeManager.colorAccentSoft);
                connectionSet.g(ThemeManager.colorAccentSoft);
            }

            dataSets.a(connectionSet);

            dataSets.a(batDataSet);
            chart.setData(dataSets);
        }else{
            chart.setData(null);
        }
    }


    /**
     * The Bundle is empty; it is set so the fragment always has arguments for the system to
     * restore.
     */
    public static TodayChartFragment newInstance() {
        Bundle bundle = new Bundle();
        final TodayChartFragment fragment = new TodayChartFragment();
        fragment.g(bundle);
        return fragment;
    }

    private void setupChart(View view) {

        chart = (LineChart) view.findViewById(R.id.today_chart);

        chart.setDescription(null);

        chart.getLegend().b(false);

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(false);

        chart.setNoDataText(a(R.string.no_chart_data_available));

        com.github.mikephil.charting.c.h xAxis = chart.getXAxis();
        xAxis.a(com.github.mikephil.charting.c.h.a.BOTTOM);
        xAxis.a(false);

        // Formats the x value as a whole hour with two digits; as a worked case, 7.9 shows as
        // "07:00" and 13 as "13:00".
        xAxis.a(new d() {
            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {
                return value < 10 ? "0" + (int) value + ":00" : (int) value + ":00";
            }
        });

        // The axis spans 0 to 24 so a full day is always shown whatever hours are present.
        xAxis.a(0f);
        xAxis.b(24f);

        xAxis.b(h().getResources().getColor(R.color.axis_line_color));
        xAxis.e(h().getResources().getColor(R.color.color_text_chart));

        com.github.mikephil.charting.c.i leftAxis = chart.getAxisLeft();
        leftAxis.c(false);
        // Zero is left unlabelled so the bottom of the axis has no "0%" label.
        leftAxis.a(new d() {
            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {
                String percentage = (int) value + "%";
                return (value == 0) ? "" : percentage;
            }
        });

        // Battery percentage is fixed to 0 to 100 so separate charts share one scale.
        leftAxis.b(100f);
        leftAxis.a(0f);
        leftAxis.a(10f, 10f, 0f);
        leftAxis.c(5);
        leftAxis.e(h().getResources().getColor(R.color.color_text_chart));
        leftAxis.a(h().getResources().getColor(R.color.color_text_chart));
        leftAxis.b(h().getResources().getColor(R.color.axis_line_color));

        com.github.mikephil.charting.c.i rightAxis = chart.getAxisRight();
        // disable the right labels
        rightAxis.b(false);

        updateChartData();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today_chart, container,
                false);
        setupChart(rootView);

        return rootView;
    }

    /**
     * Reloads on resume because the stored readings may have changed while the fragment was
     * hidden.
     */
    @Override
    public void p() {
        super.p();
        updateChartData();
        chart.invalidate();
    }

    @Override
    public void r() {
        super.r();
        if (realm != null) realm.close();
    }
}
