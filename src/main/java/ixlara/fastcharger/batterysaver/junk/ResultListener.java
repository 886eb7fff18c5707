/*
 * Callback that hands over result data: file paths by group and item name, sizes by name, and app
 * items.
 */
package ixlara.fastcharger.batterysaver.junk;

import java.util.ArrayList;
import java.util.HashMap;

import ixlara.fastcharger.batterysaver.adapter.AppItem;

public interface ResultListener {
    void onResult(HashMap<String, HashMap<String, ArrayList<String>>> groups,
                  HashMap<String, Double> groupSizes,
                  ArrayList<AppItem> junkItems);
}
