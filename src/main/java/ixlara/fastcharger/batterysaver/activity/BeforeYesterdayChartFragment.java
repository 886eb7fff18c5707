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
import ixlara.fastcharger.batterysaver.model.BatteryRecord;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * The chart of two days ago: the same segments as YesterdayChartFragment, over the points that
 * MyService moves into BatteryRecord at each date change.
 */
public class BeforeYesterdayChartFragment extends l {

    private LineChart chart;

    private void updateChartData() {
        OrderedRealmCollection olderReadings;
        int start = 0;
        Realm realm = Realm.getDefaultInstance();

        BatteryRecord cachedBatteryRecord = (BatteryRecord) realm.where(BatteryRecord.class).equalTo("id", "start").findFirst();

        j dataSets = new j();

        if(cachedBatteryRecord !=null){

            olderReadings = realm.where(BatteryRecord.class)
                    .notEqualTo("id", "now")
                    .greaterThan("hour", cachedBatteryRecord.getAmount())
                    .or().equalTo("id", "start")
                    .findAll()
                    .sort("hour");
        }else{
            olderReadings = realm.where(BatteryRecord.class)
                    .notEqualTo("id", "now")
                    .findAll()
                    .sort("hour");

        }

        for (int p = 0; p < olderReadings.size(); p++) {
            if (((BatteryRecord) olderReadings.get(p)).getLabel().contains("full")) {

                ArrayList<com.github.mikephil.charting.d.i> connectorEntries = new ArrayList<com.github.mikephil.charting.d.i>();

                ArrayList<com.github.mikephil.charting.d.i> entries = new ArrayList<com.github.mikephil.charting.d.i>();

                if (p!=0) {

                    connectorEntries.add
                            (new com.github.mikephil.charting.d.i(((BatteryRecord) olderReadings.get(p - 1)).getAmount(),((BatteryRecord) olderReadings.get(p - 1)).getLimit()));
                }

                connectorEntries.add(new com.github.mikephil.charting.d.i(((BatteryRecord) olderReadings.get(p)).getAmount(),((BatteryRecord) olderReadings.get(p)).getLimit()));

                if(p < olderReadings.size() -1){

                    connectorEntries.add(new com.github.mikephil.charting.d.i(((BatteryRecord) olderReadings.get(p + 1)).getAmount(), ((BatteryRecord) olderReadings.get(p + 1)).getLimit()));
                }

                k connectionSet = new k(connectorEntries, "");
                connectionSet.b(ThemeManager.toolbarColor);
                connectionSet.b(false);
                connectionSet.e(1.5f);
                connectionSet.a(false);
                connectionSet.d(true);

                for(int s = start; s < p; s++ ){
                    entries.add(new com.github.mikephil.charting.d.i(((BatteryRecord) olderReadings.get(s)).getAmount(),((BatteryRecord) olderReadings.get(s)).getLimit()));
                }

                k fullSet = new k(entries, "");

                fullSet.b(ThemeManager.toolbarColor);
                fullSet.f(ThemeManager.headerColor);
                fullSet.e(1.5f);
                fullSet.c(3f);
                fullSet.c(false);
                fullSet.d(3f);
                fullSet.a(false);
                fullSet.d(true);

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
                start = p+1;

            }else if(p == olderReadings.size()-1){

                ArrayList<com.github.mikephil.charting.d.i> connectorEntries = new ArrayList<com.github.mikephil.charting.d.i>();

                for(int s = start; s <= p; s++ ){

                    connectorEntries.add(new com.github.mikephil.charting.d.i(((BatteryRecord) olderReadings.get(s)).getAmount(), ((BatteryRecord) olderReadings.get(s)).getLimit()));
                }

                k connectionSet = new k(connectorEntries, "");
                connectionSet.b(ThemeManager.toolbarColor);
                connectionSet.f(ThemeManager.headerColor);
                connectionSet.e(1.5f);
                connectionSet.c(3f);
                connectionSet.c(true);
                connectionSet.d(3f);
                connectionSet.a(false);
                connectionSet.d(true);

                if (h.d() >= 18) {

                    Drawable drawable = a_2.a(h(), ThemeManager.gradientBackground);
                    connectionSet.a(drawable);

                }else{
                    connectionSet.g(ThemeManager.colorAccentSoft);
                }

                dataSets.a(connectionSet);
            }
        }

        if(!olderReadings.isEmpty()){

            ArrayList<com.github.mikephil.charting.d.i> connectorEntries = new ArrayList<com.github.mikephil.charting.d.i>();
            connectorEntries.add(new com.github.mikephil.charting.d.i(0f,0f));

            BatteryRecord cachedBatteryRecord2 = (BatteryRecord) olderReadings.where().equalTo("id","start").findFirst();
            if(cachedBatteryRecord2 !=null) {
                connectorEntries.add(new com.github.mikephil.charting.d.i(cachedBatteryRecord2.getAmount(), cachedBatteryRecord2.getLimit()));
            }

            k connectionSet = new k(connectorEntries, "");
            connectionSet.b(ThemeManager.toolbarColor);
            connectionSet.a(10f,5f,0f);
            connectionSet.b(false);
            connectionSet.e(1f);
            connectionSet.a(false);
            connectionSet.d(true);

            if (h.d() >= 18) {

                Drawable drawable = a_2.a(h(), ThemeManager.gradientBackground);
                connectionSet.a(drawable);

            }else{
                connectionSet.g(ThemeManager.colorAccentSoft);
            }
            dataSets.a(connectionSet);

            chart.setData(dataSets);
        }

        realm.close();
    }

    public static BeforeYesterdayChartFragment newInstance() {
        Bundle bundle = new Bundle();
        final BeforeYesterdayChartFragment fragment = new BeforeYesterdayChartFragment();
        fragment.g(bundle);
        return fragment;
    }

    private void setupChart(View view) {
        chart = (LineChart) view.findViewById(R.id.before_yesterday_chart);

        chart.setDescription(null);
        chart.getLegend().b(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(a(R.string.no_chart_data_available));

        com.github.mikephil.charting.c.h xAxis = chart.getXAxis();
        xAxis.a(com.github.mikephil.charting.c.h.a.BOTTOM);
        xAxis.a(false);

        xAxis.a(new d() {
            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {
                return value < 10 ? "0" + (int) value + ":00" : (int) value + ":00";
            }
        });

        xAxis.a(0f);
        xAxis.b(24f);
        xAxis.b(h().getResources().getColor(R.color.axis_line_color));
        xAxis.e(h().getResources().getColor(R.color.color_text_chart));

        com.github.mikephil.charting.c.i leftAxis = chart.getAxisLeft();
        leftAxis.c(false);
        leftAxis.a(new d() {
            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {
                String percentage = (int) value + "%";
                return (value == 0) ? "" : percentage;
            }
        });

        leftAxis.b(100f);
        leftAxis.a(0f);
        leftAxis.a(10f, 10f, 0f);
        leftAxis.e(h().getResources().getColor(R.color.color_text_chart));
        leftAxis.a(h().getResources().getColor(R.color.color_text_chart));
        leftAxis.b(h().getResources().getColor(R.color.axis_line_color));

        com.github.mikephil.charting.c.i rightAxis = chart.getAxisRight();
        rightAxis.b(false);

        updateChartData();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_before_yesterday_chart, container,
                false);

        setupChart(rootView);
        return rootView;

    }

    @Override
    public void p() {
        super.p();
        updateChartData();
        chart.invalidate();
    }
}
