/*
 * Shows junk scan results as expandable groups of rows and lets the user tick what to clean. The
 * constructor caches APK icons and seeds deselectedSizes, so system cache and Ad Cache start fully
 * ticked and the other groups start fully unticked. Each group or child checkbox click updates
 * groupChecked or childChecked and deselectedSizes. It then calls notifyDataSetChanged,
 * updateTotalText and refreshSelection, in that order, so rows redraw, the "clean" total is
 * recomputed and the fragment gets the new path list. Click handlers find child keys by position
 * in a new list built from a group's keySet, which matches getChild only while groupedData is not
 * changed.
 */
package ixlara.fastcharger.batterysaver.junk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rey.material.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.AppItem;

/**
 * Expandable list of junk scan results, grouped under the keys "system cache", "APK", "Ad Cache",
 * "Download" and "bin". The adapter keeps every group key in groupedData, deselectedSizes and
 * groupSizes; the per-group code looks each one up by name and unboxes it, so a missing key ends
 * in a NullPointerException.
 */
public class JunkExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * True until the first group row is bound. getGroupView uses it to run updateTotalText and
     * refreshSelection once, so the default selection reaches the label and the fragment before
     * any click.
     */
    private boolean initialLoad = true;
    /**
     * Maps each APK's first file path to its launcher icon, or to null when the archive could not
     * be parsed. It is filled once by loadAppIcons.
     */
    HashMap<String, Drawable> iconCache;
    /**
     * Reused across calls. refreshSelection clears it and refills it before handing it to the
     * fragment.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();
    public ArrayList<AppItem> items = new ArrayList<AppItem>();
    /**
     * Mirrors the system cache group checkbox. System cache rows add no paths to selectedPaths, so
     * this flag is how the fragment learns whether to clean them.
     */
    private boolean systemCacheChecked = true;
    /**
     * Formatted remaining size, written by updateTotalText and forwarded by refreshSelection.
     */
    private String totalText;
    private PackageInfo packageInfo;
    private Context context;
    /**
     * Group name to child key to file paths. getChildView reads the first path of an APK child as
     * that child's icon key.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> groupedData;
    /**
     * groupKeys gives the group order by position. childKeys is overwritten by every getChild call
     * for a non system cache group.
     */
    private ArrayList<String> groupKeys, childKeys;
    /**
     * groupChecked is keyed by group position. A position with no entry takes the group's default:
     * true for system cache and Ad Cache, false for the rest. groupCheckedCopy is written with the
     * same value after each group click.
     */
    SparseBooleanArray groupChecked, groupCheckedCopy, apkCheckStates;
    private ExpandableListView expandableList;
    private ResultFragment fragment;
    /**
     * For each group name, the amount excluded from cleaning. A group's shown size is its
     * groupSizes entry minus this value. For example, 0.0 means fully ticked, and the full group
     * size means nothing is ticked.
     */
    HashMap<String, Double> deselectedSizes;
    HashMap<String, File> fileMap;
    /**
     * Tick state per child key. A missing key means unticked for APK, Download and bin, and ticked
     * for Ad Cache.
     */
    HashMap<String, Boolean> childChecked;
    /**
     * Holds totals under the group names and also a size under each child key, because
     * getChildView and the click handlers look up groupSizes.get(child).
     */
    private HashMap<String, Double> groupSizes;
    private Typeface typeface;
    private PackageManager packageManager;

    /**
     * Requires groupedData to hold every group key and groupSizes to hold every group and child
     * key. The fragment's root view must contain btn_boost, tv_scanning and the list.
     */
    public JunkExpandableAdapter(ResultFragment fragment, Context context,
            HashMap<String, HashMap<String, ArrayList<String>>> groupedData, ArrayList<String> groupKeys,
            HashMap<String, Double> groupSizes, ArrayList<AppItem> items) {
        // On any null argument it returns before context and the maps are set. getGroupCount then
        // reports zero groups because groupedData stays null.
        if (fragment == null || context == null || groupedData == null || groupKeys == null || groupSizes == null
                || items == null) {
            return;
        }
        this.context = context;
        this.groupedData = groupedData;
        this.groupKeys = groupKeys;
        groupChecked = new SparseBooleanArray(groupKeys.size());
        groupCheckedCopy = new SparseBooleanArray(groupKeys.size());
        // Throws here if groupedData has no "APK" entry.
        apkCheckStates = new SparseBooleanArray(groupedData.get("APK").size());
        this.fragment = fragment;
        deselectedSizes = new HashMap<String, Double>();
        fileMap = new HashMap<>();
        // Starting selection: system cache and Ad Cache are excluded by 0.0, so fully counted.
        // APK, Download and bin are excluded by their whole size, so counted as nothing. This
        // matches the defaults in groupChecked and childChecked.
        deselectedSizes.put("system cache", 0.0);
        deselectedSizes.put("APK", groupSizes.get("APK"));
        deselectedSizes.put("Ad Cache", 0.0);
        deselectedSizes.put("Download", groupSizes.get("Download"));
        deselectedSizes.put("bin", groupSizes.get("bin"));

        childChecked = new HashMap<String, Boolean>();
        this.groupSizes = groupSizes;
        this.items = items;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        // The boost button is made clickable as soon as results exist. A root view without
        // btn_boost makes this throw.
        LinearLayout btnBoost = (LinearLayout) fragment.getRootView().findViewById(R.id.btn_boost);
        btnBoost.setClickable(true);
        packageManager = context.getPackageManager();
        loadAppIcons();
    }

    /**
     * Known folder kinds are matched by substring and shown as localized labels. Anything else
     * shows its last path segment. For example, "/sdcard/Download/a.zip" becomes "a.zip", and
     * "/x/y/" becomes "y" because split drops trailing empty parts.
     */
    private String getChildLabel(String childTitle) {
        if (childTitle.contains("Empty folders")) {
            return context.getString(R.string.empty_folders);
        } else if (childTitle.contains("Face detection cache")) {
            return context.getString(R.string.face_detection_cache);
        } else if (childTitle.contains("Game cache")) {
            return context.getString(R.string.game_cache);
        } else if (childTitle.contains("thumbnails")) {
            return context.getString(R.string.thumbnails);
        } else if (childTitle.contains("Log")) {
            return context.getString(R.string.log);
        } else {
            String[] parts = childTitle.split("/");
            return parts[parts.length - 1];
        }

    }

    /**
     * Only the first path of each APK child is parsed. That same path is the key getChildView
     * later uses to fetch the icon.
     */
    private void loadAppIcons() {
        iconCache = new HashMap<>();
        ArrayList<String> childKeys = new ArrayList<String>(
                groupedData.get("APK").keySet());
        for (int i = 0; i < groupedData.get("APK").size(); i++) {
            String apkPath = groupedData.get("APK")
                    .get(childKeys.get(i)).get(0);
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, and
            // that path is then stored with a null icon.
            packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            if (packageInfo != null) {
                // Setting both source dirs to the archive path lets loadIcon read the icon
                // resource from the uninstalled APK file.
                packageInfo.applicationInfo.sourceDir = apkPath;
                packageInfo.applicationInfo.publicSourceDir = apkPath;
                Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                iconCache.put(apkPath, icon);
            } else {
                // The null is kept so the key exists. getChildView turns a null icon into the
                // ic_launcher drawable.
                iconCache.put(apkPath, null);
            }

        }

    }

    /**
     * Rebuilds the full list of ticked file paths from childChecked and passes it to the fragment.
     * It is sent even when empty, so the clean task always has a list, the flag and the total.
     */
    private void refreshSelection() {
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
        /////APK///
        ArrayList<String> apkChild = new ArrayList<String>(
                groupedData.get("APK").keySet());
        // A child adds all of its paths when ticked. For example, an APK child with two paths and
        // childChecked true adds both entries.
        for (int i = 0; i < groupedData.get("APK").size(); i++) {
            Boolean checked = childChecked.get(apkChild.get(i));
            if (checked != null && checked) {
                for (int j = 0; j < groupedData.get("APK").get(apkChild.get(i)).size(); j++) {
                    selectedPaths.add(groupedData.get("APK").get(apkChild.get(i)).get(j));
                }
            }
        }
        /////Ad cache///
        ArrayList<String> adCacheChild = new ArrayList<String>(
                groupedData.get("Ad Cache").keySet());
        for (int i = 0; i < groupedData.get("Ad Cache").size(); i++) {
            Boolean checked = childChecked.get(adCacheChild.get(i));
            // A child with no childChecked entry counts as ticked here, the same default
            // getChildView uses when drawing Ad Cache checkboxes.
            if (checked == null || checked) {
                for (int j = 0; j < groupedData.get("Ad Cache").get(adCacheChild.get(i)).size(); j++) {
                    selectedPaths.add(groupedData.get("Ad Cache").get(adCacheChild.get(i)).get(j));
                }
            }
        }

        /////Download///
        ArrayList<String> downloadChild = new ArrayList<String>(
                groupedData.get("Download").keySet());
        for (int i = 0; i < groupedData.get("Download").size(); i++) {
            Boolean checked = childChecked.get(downloadChild.get(i));
            if (checked != null && checked) {
                for (int j = 0; j < groupedData.get("Download").get(downloadChild.get(i)).size(); j++) {
                    selectedPaths.add(groupedData.get("Download").get(downloadChild.get(i)).get(j));
                }
            }
        }

        /////Bin///
        ArrayList<String> binChild = new ArrayList<String>(
                groupedData.get("bin").keySet());
        for (int i = 0; i < groupedData.get("bin").size(); i++) {
            Boolean checked = childChecked.get(binChild.get(i));
            if (checked != null && checked) {
                for (int j = 0; j < groupedData.get("bin").get(binChild.get(i)).size(); j++) {
                    selectedPaths.add(groupedData.get("bin").get(binChild.get(i)).get(j));
                }
            }
        }
        // totalText is the value from the last updateTotalText call, so callers run
        // updateTotalText first. Every call site in the adapter does.
        fragment.notifyActivity(selectedPaths, systemCacheChecked, totalText);
    }

    /**
     * Unknown group names are returned unchanged instead of being translated.
     */
    public String getGroupTitle(int groupPosition) {
        String groupName = (String) getGroup(groupPosition);
        if (groupName.equals("system cache")) {
            groupName = context.getString(R.string.system_cache);
        } else if (groupName.equals("APK")) {
            groupName = context.getString(R.string.obsolete_apk);
        } else if (groupName.equals("Download")) {
            groupName = context.getString(R.string.downloaded_file);
        } else if (groupName.equals("Ad Cache")) {
            groupName = context.getString(R.string.ad_cache);
        } else if (groupName.equals("bin")) {
            groupName = context.getString(R.string.large_file);
        }
        return groupName;
    }

    /**
     * Remaining total = sum of the five group sizes minus the sum of their deselected amounts. For
     * example, sizes 100, 50, 20, 30 and 40 with the initial deselected 0, 50, 0, 30 and 40 give
     * 240 - 120 = 120.
     */
    public void updateTotalText() {
        // Each get is unboxed, so all five keys must be present in both maps or this throws.
        Double totalLeft = groupSizes.get("system cache")
                + groupSizes.get("APK")
                + groupSizes.get("Ad Cache")
                + groupSizes.get("Download")
                + groupSizes.get("bin")

                - deselectedSizes.get("system cache")
                - deselectedSizes.get("APK")
                - deselectedSizes.get("Ad Cache")
                - deselectedSizes.get("Download")
                - deselectedSizes.get("bin");
        // The same string goes to tv_scanning after the localized "clean" prefix, and to the
        // fragment through refreshSelection.
        totalText = SizeFormatter.formatSize(totalLeft);
        TextView tvTotal = (TextView) fragment.getRootView().findViewById(R.id.tv_scanning);
        tvTotal.setText(context.getString(R.string.clean) + ' ' + totalText);
    }

    /**
     * For system cache the child is an AppItem label from items. For other groups it is a map key
     * at that position in a new list built from the group's keySet.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupKeys.get(groupPosition).equals("system cache")) {
            return items.get(childPosition).getLabel();
        } else {
            childKeys = new ArrayList<String>(
                    groupedData.get(groupKeys.get(groupPosition)).keySet());
            return childKeys.get(childPosition);
        }
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates list_item once per recycled view and keeps its subviews in a holder stored as the
     * view tag. Each bind resets visibility, tags, check image and listeners, because a recycled
     * view may last have shown a different group.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        String child = (String) getChild(groupPosition, childPosition);
        String group = (String) getGroup(groupPosition);
        ChildViewHolder childViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.itemButton = (RelativeLayout) convertView.findViewById(R.id.btn_item_clean_junk);
            childViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name_item);
            childViewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_size_item);
            childViewHolder.fileImage = (ImageView) convertView.findViewById(R.id.img_file);
            childViewHolder.checkboxImage = (ImageView) convertView.findViewById(R.id.img_cb);
            childViewHolder.appImage = (ImageView) convertView.findViewById(R.id.img_app);
            childViewHolder.imageLayout = (FrameLayout) convertView.findViewById(R.id.layout_img);
            childViewHolder.checkboxContainer = (FrameLayout) convertView.findViewById(R.id.cb_item);
            childViewHolder.sizeText.setTypeface(typeface);
            childViewHolder.nameText.setTypeface(typeface);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // System cache rows take name and size from items. All other rows use the child key for
        // both the label and the groupSizes lookup.
        if (group.contains("system cache")) {
            childViewHolder.nameText.setText(items.get(childPosition).getLabel());
            childViewHolder.sizeText.setText(SizeFormatter.formatSize(items.get(childPosition).getSizeKb()));

        } else {
            childViewHolder.nameText.setText(getChildLabel(child));
            childViewHolder.sizeText.setText(SizeFormatter.formatSize(groupSizes.get(child)));
        }
        // Each case stores the child key on checkboxContainer and the child position on
        // checkboxImage. The click handler reads both back from the container's view tree, because
        // the captured variables belong to the first bind.
        switch (group) {
        case "system cache":
            childViewHolder.nameText.setSelected(true);
            childViewHolder.checkboxContainer.setTag(child);
            childViewHolder.appImage.setVisibility(View.VISIBLE);
            childViewHolder.imageLayout.setBackgroundResource(0);
            childViewHolder.fileImage.setVisibility(View.GONE);
            // System cache rows get no per-row checkbox. They can only be toggled as a whole
            // through the group checkbox.
            childViewHolder.checkboxContainer.setVisibility(View.GONE);
            childViewHolder.itemButton.setTag(R.id.groupPosition, groupPosition);
            childViewHolder.itemButton.setTag(R.id.childPosition, childPosition);
            childViewHolder.checkboxImage.setTag(childPosition);
            break;
        case "APK":
            childViewHolder.nameText.setSelected(true);
            childViewHolder.checkboxContainer.setTag(child);
            childViewHolder.appImage.setVisibility(View.VISIBLE);
            childViewHolder.imageLayout.setBackgroundResource(0);
            childViewHolder.fileImage.setVisibility(View.GONE);
            childViewHolder.checkboxContainer.setVisibility(View.VISIBLE);
            childViewHolder.itemButton.setTag(R.id.groupPosition, groupPosition);
            childViewHolder.itemButton.setTag(R.id.childPosition, childPosition);
            childViewHolder.checkboxImage.setTag(childPosition);
            // APK, Download and bin draw a missing childChecked entry as unticked.
            if (childChecked.get(child) == null || !childChecked.get(child)) {
                childViewHolder.checkboxImage.setImageResource(R.drawable.unchecked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            } else {
                childViewHolder.checkboxImage.setImageResource(R.drawable.checked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            }
            // Toggling flips the stored state, treating a missing entry as false. For example, on
            // the first click null becomes true.
            childViewHolder.checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean checked = childChecked.get(v.getTag());
                    childChecked.put((String) v.getTag(), checked == null || !checked);
                    if (childChecked.get(v.getTag())) {
                        // Ticking removes this child's size from the excluded amount. For example,
                        // an APK group of 50 fully excluded, with a 20 child ticked, goes to 30,
                        // and the header shows 50 - 30 = 20. Unticking adds the size back.
                        deselectedSizes.put("APK",
                                deselectedSizes.get("APK")
                                        - groupSizes.get(new ArrayList<String>(groupedData.get("APK").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    } else {
                        deselectedSizes.put("APK",
                                deselectedSizes.get("APK")
                                        + groupSizes.get(new ArrayList<String>(groupedData.get("APK").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    }
                    notifyDataSetChanged();
                    updateTotalText();
                    refreshSelection();
                }
            });
            break;
        // Ad Cache rows use a fixed drawable and draw a missing childChecked entry as ticked. That
        // matches its excluded amount starting at 0.0.
        case "Ad Cache":
            Glide.with(context)
                    .load(R.drawable.ad_cache)
                    .into(childViewHolder.fileImage);
            childViewHolder.appImage.setVisibility(View.GONE);
            childViewHolder.fileImage.setVisibility(View.VISIBLE);
            childViewHolder.imageLayout.setBackgroundResource(R.drawable.image_group_scan_shape);
            childViewHolder.checkboxContainer.setTag(child);
            childViewHolder.checkboxContainer.setVisibility(View.VISIBLE);
            childViewHolder.itemButton.setTag(R.id.groupPosition, groupPosition);
            childViewHolder.itemButton.setTag(R.id.childPosition, childPosition);
            childViewHolder.checkboxImage.setTag(childPosition);
            if (childChecked.get(child) == null || childChecked.get(child)) {
                childViewHolder.checkboxImage.setImageResource(R.drawable.checked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            } else {
                childViewHolder.checkboxImage.setImageResource(R.drawable.unchecked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }
            childViewHolder.checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean checked = childChecked.get(v.getTag());
                    // ad cache entries count as checked until explicitly toggled
                    childChecked.put((String) v.getTag(), checked != null && !checked);
                    // Going from ticked to unticked adds the size to the excluded amount, so the
                    // remaining total drops. Ticking again subtracts it.
                    if (childChecked.get(v.getTag())) {
                        deselectedSizes.put("Ad Cache",
                                deselectedSizes.get("Ad Cache")
                                        - groupSizes.get(new ArrayList<String>(groupedData.get("Ad Cache").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    } else {
                        deselectedSizes.put("Ad Cache",
                                deselectedSizes.get("Ad Cache")
                                        + groupSizes.get(new ArrayList<String>(groupedData.get("Ad Cache").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    }
                    notifyDataSetChanged();
                    updateTotalText();
                    refreshSelection();
                }
            });
            break;
        // Download and bin rows follow the same rules as APK, apart from showing a generic file
        // icon instead of an app icon.
        case "Download":
            Glide.with(context)
                    .load(R.drawable.ic_file)
                    .into(childViewHolder.fileImage);
            childViewHolder.appImage.setVisibility(View.GONE);
            childViewHolder.fileImage.setVisibility(View.VISIBLE);
            childViewHolder.imageLayout.setBackgroundResource(R.drawable.image_group_scan_shape);
            childViewHolder.checkboxContainer.setTag(child);
            childViewHolder.checkboxContainer.setVisibility(View.VISIBLE);
            childViewHolder.itemButton.setTag(R.id.groupPosition, groupPosition);
            childViewHolder.itemButton.setTag(R.id.childPosition, childPosition);
            childViewHolder.checkboxImage.setTag(childPosition);
            if (childChecked.get(child) == null || !childChecked.get(child)) {
                childViewHolder.checkboxImage.setImageResource(R.drawable.unchecked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            } else {
                childViewHolder.checkboxImage.setImageResource(R.drawable.checked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            }
            childViewHolder.checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean checked = childChecked.get(v.getTag());
                    childChecked.put((String) v.getTag(), checked == null || !checked);
                    if (childChecked.get(v.getTag())) {
                        deselectedSizes.put("Download",
                                deselectedSizes.get("Download")
                                        - groupSizes.get(new ArrayList<String>(groupedData.get("Download").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    } else {
                        deselectedSizes.put("Download",
                                deselectedSizes.get("Download")
                                        + groupSizes.get(new ArrayList<String>(groupedData.get("Download").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    }
                    notifyDataSetChanged();
                    updateTotalText();
                    refreshSelection();
                }
            });
            break;
        case "bin":
            Glide.with(context)
                    .load(R.drawable.ic_file)
                    .into(childViewHolder.fileImage);
            childViewHolder.appImage.setVisibility(View.GONE);
            childViewHolder.fileImage.setVisibility(View.VISIBLE);
            childViewHolder.imageLayout.setBackgroundResource(R.drawable.image_group_scan_shape);
            childViewHolder.checkboxContainer.setTag(child);
            childViewHolder.checkboxContainer.setVisibility(View.VISIBLE);
            childViewHolder.itemButton.setTag(R.id.groupPosition, groupPosition);
            childViewHolder.itemButton.setTag(R.id.childPosition, childPosition);
            childViewHolder.checkboxImage.setTag(childPosition);
            if (childChecked.get(child) == null || !childChecked.get(child)) {
                childViewHolder.checkboxImage.setImageResource(R.drawable.unchecked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            } else {
                childViewHolder.checkboxImage.setImageResource(R.drawable.checked);
                childViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            }
            childViewHolder.checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean checked = childChecked.get(v.getTag());
                    childChecked.put((String) v.getTag(), checked == null || !checked);
                    if (childChecked.get(v.getTag())) {
                        deselectedSizes.put("bin",
                                deselectedSizes.get("bin")
                                        - groupSizes.get(new ArrayList<String>(groupedData.get("bin").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    } else {
                        deselectedSizes.put("bin",
                                deselectedSizes.get("bin")
                                        + groupSizes.get(new ArrayList<String>(groupedData.get("bin").keySet())
                                        .get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                    }
                    notifyDataSetChanged();
                    updateTotalText();
                    refreshSelection();
                }
            });
            break;
        }
        // The cached icon or AppItem icon is handed to Glide as a placeholder, sized to 60 by 60.
        // A null icon falls back to ic_launcher.
        if (group.equals("APK")) {
            String apkPath = groupedData.get(group).get(child).get(0);
            Glide.with(context)
                    .load("")
                    .placeholder(iconCache.get(apkPath) == null ? context.getResources().getDrawable(
                            R.drawable.ic_launcher) : iconCache.get(apkPath))
                    .override(60, 60)
                    .into(childViewHolder.appImage);
        } else if (group.equals("system cache")) {
            Glide.with(context)
                    .load("")
                    .placeholder(items.get(childPosition).getIcon() == null ? context.getResources().getDrawable(
                            R.drawable.ic_launcher) : items.get(childPosition).getIcon()
                    )
                    .override(60, 60)
                    .into(childViewHolder.appImage);
        }
        // A row click, as opposed to its checkbox, opens the child in the fragment using the
        // positions stored on itemButton during this bind.
        childViewHolder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openChild(Integer.parseInt(v.getTag(R.id.groupPosition).toString()),
                        Integer.parseInt(v.getTag(R.id.childPosition).toString()));
            }
        });
        return convertView;
    }

    /**
     * system cache is counted from items. Other groups are counted from their entry in
     * groupedData, which must exist for that name.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupKeys.get(groupPosition).equals("system cache")) {
            return items.size();
        } else {
            return groupedData.get(groupKeys.get(groupPosition)).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupKeys.get(groupPosition);
    }

    /**
     * The count comes from groupedData while names come from groupKeys, so groupKeys must have an
     * entry at every position below this count.
     */
    @Override
    public int getGroupCount() {
        if (groupedData != null) {
            return groupedData.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds the header: title, the group's remaining size, expand arrow and group checkbox. It
     * also makes the first-render call that publishes the initial total and selection.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        String group = (String) getGroup(groupPosition);
        String groupTitle = getGroupTitle(groupPosition);
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.expandIcon =
                    (ImageView) convertView.findViewById(R.id.btn_img_more);
            groupViewHolder.nameText =
                    (TextView) convertView.findViewById(R.id.tv_name_group);
            groupViewHolder.sizeText =
                    (TextView) convertView.findViewById(R.id.tv_size_group);
            groupViewHolder.checkboxImage =
                    (ImageView) convertView.findViewById(R.id.img_cb_group);
            groupViewHolder.checkboxContainer =
                    (FrameLayout) convertView.findViewById(R.id.cb_group);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The parent is kept so the header click handler can expand or collapse through it.
        expandableList = (ExpandableListView) parent;
        groupViewHolder.nameText.setTypeface(typeface);
        groupViewHolder.sizeText.setTypeface(typeface);
        if (isExpanded) {
            groupViewHolder.expandIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            groupViewHolder.expandIcon.setImageResource(R.drawable.ic_expand_more);
        }
        groupViewHolder.expandIcon.setColorFilter(context.getResources().getColor(R.color.color_button_group_more));
        groupViewHolder.nameText.setText(groupTitle);
        // Shown size is the group total minus its excluded amount. For example, Download 30 with
        // nothing ticked shows 0.
        String sizeFormat = SizeFormatter.formatSize(groupSizes.get(group)
                - deselectedSizes.get(group));
        groupViewHolder.sizeText.setText(sizeFormat);
        groupViewHolder.checkboxContainer.setTag(groupPosition);
        if (group.equals("Ad Cache") || group.equals("system cache")) {
            // With no stored state, Ad Cache and system cache groups default to ticked and the
            // others to unticked, matching the initial deselectedSizes.
            if (groupChecked.get(groupPosition, true)) {
                groupViewHolder.checkboxImage.setImageResource(R.drawable.checked);
                groupViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            } else {
                groupViewHolder.checkboxImage.setImageResource(R.drawable.unchecked);
                groupViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }
        } else {
            if (groupChecked.get(groupPosition, false)) {
                groupViewHolder.checkboxImage.setImageResource(R.drawable.checked);
                groupViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            } else {
                groupViewHolder.checkboxImage.setImageResource(R.drawable.unchecked);
                groupViewHolder.checkboxImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }
        }

        // Looked up on every bind rather than stored in the holder, then tagged with the current
        // position for the click handler.
        groupViewHolder.groupButton =
                (RelativeLayout) convertView.findViewById(R.id.btn_group_clean_junk);
        groupViewHolder.groupButton.setTag(groupPosition);
        groupViewHolder.groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded is the value from the bind that created this listener. The handler
                // therefore collapses or expands based on how the header was last drawn.
                if (isExpanded) {
                    expandableList.collapseGroup(Integer.parseInt(v.getTag().toString()));
                } else {
                    expandableList.expandGroup(Integer.parseInt(v.getTag().toString()));
                }
            }
        });

        // Runs once, on the first group bind. By then the fragment views exist, so the initial
        // label and selection reach the screen and the fragment without user input.
        if (initialLoad) {
            updateTotalText();
            refreshSelection();
            initialLoad = false;
        }

        groupViewHolder.checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is found by the position stored in the checkbox tag. Each case flips
                // groupChecked from its default, then sets the excluded amount to 0.0 or the whole
                // group size.
                switch (groupKeys.get((int) v.getTag())) {
                case "system cache":
                    // The system cache case only changes the excluded amount and
                    // systemCacheChecked. Its rows have no childChecked entries, so there is
                    // nothing per child to update.
                    groupChecked.put((int) v.getTag(), !groupChecked.get((int) v.getTag(), true));
                    groupCheckedCopy.put((int) v.getTag(), groupChecked.get((int) v.getTag()));
                    if (groupChecked.get((int) v.getTag())) {
                        deselectedSizes.put("system cache", 0.0);
                        systemCacheChecked = true;
                    } else {
                        deselectedSizes.put("system cache",
                                groupSizes.get("system cache"));
                        systemCacheChecked = false;
                    }
                    break;

                case "APK":
                    // For example, the first click on APK reads the default false and stores true.
                    // The excluded amount becomes 0.0 and every APK child key is marked ticked.
                    groupChecked.put((int) v.getTag(), !groupChecked.get((int) v.getTag(), false) ? true
                            : false);
                    groupCheckedCopy.put((int) v.getTag(), groupChecked.get((int) v.getTag()));
                    if (groupChecked.get((int) v.getTag())) {
                        deselectedSizes.put("APK", 0.0);
                    } else {
                        deselectedSizes.put("APK",
                                groupSizes.get("APK"));
                    }
                    // Copying the group state onto every child keeps row checkboxes, per-child
                    // size arithmetic and refreshSelection consistent with the group total just
                    // set.
                    for (String s : new ArrayList<String>(
                            groupedData.get("APK").keySet())) {
                        childChecked.put(s, groupChecked.get((int) v.getTag()));
                    }
                    break;
                case "Ad Cache":
                    groupChecked.put((int) v.getTag(), !groupChecked.get((int) v.getTag(), true) ? true
                            : false);
                    groupCheckedCopy.put((int) v.getTag(), groupChecked.get((int) v.getTag()));
                    if (groupChecked.get((int) v.getTag())) {
                        deselectedSizes.put("Ad Cache", 0.0);
                    } else {
                        deselectedSizes.put("Ad Cache",
                                groupSizes.get("Ad Cache"));
                    }
                    for (String s : new ArrayList<String>(
                            groupedData.get("Ad Cache").keySet())) {
                        childChecked.put(s, groupChecked.get((int) v.getTag()));
                    }
                    break;
                case "Download":
                    groupChecked.put((int) v.getTag(), !groupChecked.get((int) v.getTag(), false) ? true
                            : false);
                    groupCheckedCopy.put((int) v.getTag(), groupChecked.get((int) v.getTag()));
                    if (groupChecked.get((int) v.getTag())) {
                        deselectedSizes.put("Download", 0.0);
                    } else {
                        deselectedSizes.put("Download",
                                groupSizes.get("Download"));
                    }
                    for (String s : new ArrayList<String>(
                            groupedData.get("Download").keySet())) {
                        childChecked.put(s, groupChecked.get((int) v.getTag()));
                    }
                    break;
                case "bin":
                    groupChecked.put((int) v.getTag(), !groupChecked.get((int) v.getTag(), false) ? true
                            : false);
                    groupCheckedCopy.put((int) v.getTag(), groupChecked.get((int) v.getTag()));
                    if (groupChecked.get((int) v.getTag())) {
                        deselectedSizes.put("bin", 0.0);
                    } else {
                        deselectedSizes.put("bin",
                                groupSizes.get("bin"));
                    }
                    for (String s : new ArrayList<String>(
                            groupedData.get("bin").keySet())) {
                        childChecked.put(s, groupChecked.get((int) v.getTag()));
                    }
                    break;
                }
                // Redraw first, then recompute totalText, then send it along with the paths.
                // refreshSelection depends on the text computed just before.
                notifyDataSetChanged();
                updateTotalText();
                refreshSelection();
            }
        });
        return convertView;
    }

    /**
     * Ids are positions, and rows are keyed by position in new keySet lists, so ids cannot be
     * promised stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
