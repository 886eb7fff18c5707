/*
 * Shows a junk scan's results as an expandable list of five fixed groups, all expanded, through a
 * JunkExpandableAdapter built on the maps passed to the constructor. The groups map takes a group
 * name to its items, and each item to its file paths; groupSizes holds both group totals and item
 * sizes, keyed by name. openChild stores the chosen item's paths in the static selectedPaths and
 * opens a clean dialog. A result with request code 1 removes the cleaned item and takes its size
 * off its group. notifyActivity passes the selection on to the activity.
 */
package ixlara.fastcharger.batterysaver.junk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import ixlara.fastcharger.batterysaver.DialogManager;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.CleanJunkActivity;
import ixlara.fastcharger.batterysaver.adapter.AppItem;

public class ResultFragment extends Fragment {
    /**
     * Static, so the paths outlive this instance; each openChild outside system cache overwrites
     * them with the chosen item's paths.
     */
    public static ArrayList<String> selectedPaths;
    public ArrayList<AppItem> junkItems = new ArrayList<>();
    HashMap<String, HashMap<String, ArrayList<String>>> groups;
    ArrayList<String> groupNames;
    HashMap<String, Double> groupSizes;
    JunkExpandableAdapter adapter;
    CleanJunkActivity activity;

    ExpandableListView listView;

    public ResultFragment() {
    }

    @SuppressLint("ValidFragment")
    public ResultFragment(CleanJunkActivity activity,
                          HashMap<String, Double> groupSizes,
                          HashMap<String, HashMap<String, ArrayList<String>>> groups,
                          ArrayList<AppItem> junkItems) {

        this.groupSizes = groupSizes;
        this.groups = groups;
        this.activity = activity;
        this.junkItems = junkItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        /* Initialize group names list */
        groupNames = new ArrayList<>();
        // These names set the display order and are the keys looked up in groups and groupSizes.
        groupNames.add("system cache");
        groupNames.add("APK");
        groupNames.add("Ad Cache");
        groupNames.add("Download");
        groupNames.add("bin");

        adapter = new JunkExpandableAdapter(this, getActivity(),
                groups, groupNames, groupSizes, junkItems);
        // Re-created by the system (after a rotation) through the empty constructor, it has no
        // data and shows nothing; the activity scans again and puts a new one in its place.
        if (adapter == null || groups == null) {
            return null;
        } else {
            listView.setAdapter(adapter);
            for (int i = 0; i < groupNames.size(); i++) {
                listView.expandGroup(i);
            }
        }
        return rootView;
    }

    public void openChild(int groupIndex, int childIndex) {
        // Any group whose name contains "system cache" opens no dialog.
        if (groupNames.get(groupIndex).contains("system cache") != true) {
            // childIndex is resolved against the iteration order of the group's HashMap keys.
            ArrayList<String> childNames = new ArrayList<>(groups.get(groupNames.get(groupIndex)).keySet());
            selectedPaths = groups.get(groupNames.get(groupIndex)).get(childNames.get(childIndex));
            new DialogManager(getActivity()).showCleanFileDialog(childNames.get(childIndex),
                    groupSizes.get(childNames.get(childIndex)).doubleValue());
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (request == 1) {
            switch (result) {
                case android.app.Activity.RESULT_OK: {
                    // Both extras must name existing keys: group in groups, and item in
                    // groupSizes.
                    String group = data.getStringExtra("group");
                    String item = data.getStringExtra("item");
                    groups.get(group).remove(item);
                    // Example: "APK" at 5000 and item "x.apk" at 2000 leave "APK" at 3000, then
                    // the item's own size entry is dropped.
                    groupSizes.put(group,
                            groupSizes.get(group) - groupSizes.get(item));
                    groupSizes.remove(item);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * The adapter is made in onCreateView, before this fragment has a view; the clean button and
     * total it looks up belong to the activity's layout.
     */
    public View getRootView() {
        return getActivity().getWindow().getDecorView();
    }

    public void notifyActivity(ArrayList<String> files, boolean systemCacheChecked, String cleanedSize) {
        activity.setCleanParams(files, systemCacheChecked, cleanedSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the list given to the constructor, cleared in place, so the caller's list is
        // emptied too.
        if (junkItems != null) junkItems.clear();
    }
}
