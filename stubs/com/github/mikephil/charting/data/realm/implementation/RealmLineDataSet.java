// Stand-in for MPAndroidChart-Realm's RealmLineDataSet
// (com.github.mikephil.charting.data.realm.implementation.RealmLineDataSet): a line whose entries
// are read from Realm results, x and y from the fields of the names given.
package com.github.mikephil.charting.data.realm.implementation;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.lang.reflect.Field;

import io.realm.OrderedRealmCollection;

public class RealmLineDataSet extends ILineDataSet {

    public RealmLineDataSet(OrderedRealmCollection<?> results, String xField, String yField) {
        label = "";
        for (Object object : results) {
            entries.add(new Entry(read(object, xField), read(object, yField)));
        }
    }

    private static float read(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return ((Number) field.get(object)).floatValue();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
