/*
 * Shows installed apps split into an ignored list and an available list, and moves an app between
 * them on tap while saving or deleting its package name through BatteryDatabase. onCreate reads
 * the stored names, then AppLoadTask scans installed packages in the background and hands both
 * lists, user apps first, to two adapters on the UI thread. The add button switches the screen to
 * add mode, and back undoes one step at a time. A search filters whichever list is shown in place,
 * using allApps as a snapshot that item clicks keep up to date and that closing the search
 * restores and then empties.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.AppItem;
import ixlara.fastcharger.batterysaver.adapter.AppSelectAdapter;
import ixlara.fastcharger.batterysaver.circularprogress.CircularProgressView;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class IgnoreAppActivity extends Activity {

    // moves every user app to the front of the list
    public ArrayList<AppItem> moveUserAppsFirst(ArrayList<AppItem> arrayList) {
        // Moving the item at i to the front shifts items 0..i-1 right by one, so remove(i + 1)
        // drops the old copy and the next unchecked item stays at i + 1; each item is checked
        // once. User apps end up in reverse of their found order: [S0, U1, U2] becomes [U1, S0,
        // U2] at i = 1 and [U2, U1, S0] at i = 2.
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getTypeName().equals(getString(R.string.user_app))) {
                arrayList.add(0, arrayList.get(i));
                arrayList.remove(i + 1);
            }
        }
        // The same list object is returned after being changed in place, so callers that assign
        // the result back keep the instance their adapter already holds.
        return arrayList;
    }

    /**
     * The two lists the adapters show; items move between them on click, and the search narrows
     * them in place.
     */
    public ArrayList<AppItem> ignoredApps = new ArrayList<AppItem>();
    public ArrayList<AppItem> availableApps = new ArrayList<AppItem>();
    /**
     * Full copy of whichever list is shown, taken on the first search keystroke; it is empty while
     * no search is under way, which is how the watcher knows to take a fresh copy.
     */
    public ArrayList<AppItem> allApps = new ArrayList<>();
    /**
     * Package names read from the database when the screen opens; the load task compares installed
     * packages against a copy of them.
     */
    public ArrayList<String> storedPackages = new ArrayList<String>();

    /**
     * True while the available list is shown; the search watcher and onBackPressed then filter and
     * restore that list instead of the ignored one.
     */
    boolean addMode = false;

    // VIEWS
    private LinearLayout backButton;
    private FrameLayout addButton, addButtonLayout;
    private TextView emptyText, appCountText, titleText;
    private ListView ignoredListView, availableListView;
    private LinearLayout appCountLayout, searchButton;
    private CircularProgressView progressView;
    private RelativeLayout actionBar, searchLayout;
    private ImageView searchIcon, backIcon, searchActionIcon, cancelIcon;
    private EditText searchInput;

    public AppSelectAdapter ignoredAdapter, availableAdapter;

    private BatteryDatabase ignoredStore;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_back:
                    onBackPressed();
                    break;

                // Does nothing until the load task has built the adapters, since availableAdapter
                // stays null until then.
                case R.id.btn_add:
                    // switch to the list of apps that can be ignored
                    if (availableAdapter != null) {
                        // An open search of the ignored list is closed first, as its cancel icon
                        // does, so its snapshot of ignored apps is not used to filter this list.
                        if (searchButton.getVisibility() == View.GONE) {
                            onBackPressed();
                        }
                        // addMode is set only after any open search has been closed, so that close
                        // restores the ignored list and not the available one.
                        addMode = true;
                        // In add mode the counter shows how many apps can still be added, not how
                        // many are ignored.
                        appCountText.setText("" + availableApps.size());
                        // The available list is refreshed here because clicks on the ignored list
                        // change it while it is hidden without notifying its adapter.
                        availableAdapter.notifyDataSetChanged();
                        titleText.setText(R.string.add_app_ignore);
                        emptyText.setVisibility(View.GONE);
                        if (availableApps.size() > 0) {
                            ignoredListView.setVisibility(View.GONE);
                            availableListView.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        addButton.setVisibility(View.GONE);
                        addButtonLayout.setVisibility(View.GONE);
                    }
                    break;

                case R.id.icon_cancel:
                    onBackPressed();
                    break;

                case R.id.btn_search:
                    // A hidden search button is what onBackPressed and the add button test to tell
                    // that a search is open.
                    titleText.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    appCountLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which
                    // onBackPressed does when the search closes.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    break;

                default:
                    break;
            }
        }
    };

    private void applyTheme() {
        actionBar.setBackgroundColor(ThemeManager.colorPrimary);
        progressView.setColor(getResources().getColor(R.color.color_ignore_progress_bar));
    }

    public void initViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        // action bar
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        // add button
        addButton = (FrameLayout) findViewById(R.id.btn_add);
        addButtonLayout = (FrameLayout) findViewById(R.id.btn_add_layout);
        addButton.setOnClickListener(clickListener);

        // progress and list of ignored apps
        progressView = (CircularProgressView) findViewById(R.id.progress_bar);
        ignoredListView = (ListView) findViewById(R.id.list_view);

        // list of apps that can be ignored
        availableListView = (ListView) findViewById(R.id.list_view_app);

        // SET TYPEFACES
        emptyText = (TextView) findViewById(R.id.tv_no_item);
        appCountText = (TextView) findViewById(R.id.app_count);
        titleText = (TextView) findViewById(R.id.title_name);
        emptyText.setTypeface(typeface);
        appCountText.setTypeface(typeface);
        titleText.setTypeface(typeFaceBold);
        TextView addText = (TextView) findViewById(R.id.tv_add);
        addText.setTypeface(typeFaceBold);

        searchButton = (LinearLayout) findViewById(R.id.btn_search);
        appCountLayout = (LinearLayout) findViewById(R.id.ll_app_count);
        actionBar = (RelativeLayout) findViewById(R.id.view_action_bar);

        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        backIcon = (ImageView) findViewById(R.id.ic_back);
        searchActionIcon = (ImageView) findViewById(R.id.btn_ic_search);
        cancelIcon = (ImageView) findViewById(R.id.icon_cancel);
        searchInput = (EditText) findViewById(R.id.edt_search);

        searchButton.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);

        titleText.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        appCountLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        searchIcon.setColorFilter(Color.parseColor("#FAFAFA"));
        backIcon.setColorFilter(Color.parseColor("#FAFAFA"));
        searchActionIcon.setColorFilter(Color.parseColor("#FAFAFA"));
        cancelIcon.setColorFilter(Color.parseColor("#FAFAFA"));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (addMode) {
                    // Only the first keystroke of a search copies the shown list; later ones
                    // filter that copy, so deleting characters brings back apps an earlier, longer
                    // query removed. Typing "ca" and then deleting "a" filters the whole copy
                    // again by "c".
                    if (allApps.size() == 0) {
                        allApps.addAll(availableApps);
                    }

                    availableApps.clear();

                    if (s.length() == 0) {
                        // An empty query puts back the whole copy.
                        availableApps.addAll(allApps);
                    } else {
                        for (int i = 0 ; i < allApps.size(); i++) {
                            AppItem item = allApps.get(i);
                            // Matching is a case-insensitive substring test on the label, so both
                            // "Cam" and "cam" match a label "Camera"; the copy's order is kept.
                            if (item.getLabel().toString().toLowerCase().contains(s.toString().toLowerCase())) {
                                availableApps.add(item);
                            }
                        }
                    }
                    availableAdapter.notifyDataSetChanged();
                } else {

                    if (allApps.size() == 0) {
                        allApps.addAll(ignoredApps);
                    }

                    ignoredApps.clear();

                    if (s.length() == 0) {
                        ignoredApps.addAll(allApps);
                    } else {
                        for (int i = 0 ; i < allApps.size(); i++) {
                            AppItem item = allApps.get(i);
                            if (item.getLabel().toString().toLowerCase().contains(s.toString().toLowerCase())) {
                                ignoredApps.add(item);
                            }
                        }
                    }

                    // The ignored adapter is null until loading finishes, so a search typed
                    // earlier only changes the list.
                    if (ignoredAdapter != null) {
                        ignoredAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setStatusBarTint(View view, int color) {
        // Below API 19 nothing changes; onCreate calls this only below API 21, so it acts on API
        // 19 and 20.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            // The placeholder view is sized to the status bar, which the translucent flag lets the
            // layout draw under, and painted with the theme color.
            view.getLayoutParams().height = statusBarHeight;
            view.setBackgroundColor(color);
        }
    }

    /**
     * Removes only the first entry whose package name matches, ignoring case. Item clicks call it
     * so a moved app does not come back into its old list when a search closes and that list is
     * refilled from allApps; with no search open allApps is empty and nothing happens.
     */
    public void removeFromAllApps(String packageName) {
        if (allApps == null) {
            return;
        }

        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).getPackageName().equalsIgnoreCase(packageName)) {
                allApps.remove(i);
                return;
            }
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform dimension is not found, so the height then
        // falls back to 0 pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onBackPressed() {
        // Back works in three steps: it first closes an open search, then leaves add mode, and
        // only then closes the screen.
        if (searchButton.getVisibility() == View.GONE) {
            // Clearing the text runs the search watcher with an empty query, which copies the
            // shown list into allApps if nothing was typed yet, so the restore below does not
            // empty the list.
            searchInput.setText("");
            titleText.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            appCountLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            if (addMode) {
                availableApps.clear();
                availableApps.addAll(allApps);
                availableAdapter.notifyDataSetChanged();
            } else {
                ignoredApps.clear();
                ignoredApps.addAll(allApps);
                if (ignoredAdapter != null) {
                    ignoredAdapter.notifyDataSetChanged();
                }
            }
            // Emptying the copy lets the next search take a fresh snapshot of whichever list it
            // opens on.
            allApps.clear();
        }
        else if (addMode) {
            // Refreshes the ignored list with apps added while it was hidden.
            ignoredAdapter.notifyDataSetChanged();
            appCountText.setText("" + ignoredApps.size());
            addMode = false;
            titleText.setText(R.string.app_ignore);
            emptyText.setVisibility(View.GONE);
            if (ignoredApps.size() > 0) {
                availableListView.setVisibility(View.GONE);
                ignoredListView.setVisibility(View.VISIBLE);
            } else {
                availableListView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            addButton.setVisibility(View.VISIBLE);
            addButtonLayout.setVisibility(View.VISIBLE);
        } else {
            // Leaves the screen with a slide and fade transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The content view is set before initViews, whose findViewById calls need it, and
        // applyTheme runs after initViews because it uses the views found there.
        setContentView(R.layout.ignore_app_activity);
        initViews();

        applyTheme();

        // API 21 and above color the status bar directly; older versions tint a placeholder view
        // instead.
        if (Build.VERSION.SDK_INT>=21) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            setStatusBarTint(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }

        ignoredStore = new BatteryDatabase(getApplicationContext());
        // storedPackages must be read before the task is created, because the task copies it in
        // its field initializer.
        storedPackages = ignoredStore.getIgnoredApps();

        // The task runs in the background; both lists stay empty and both adapters null until
        // onPostExecute.
        new AppLoadTask().execute();

        ignoredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // All reads at position happen before remove(position), since removing first would
                // shift the next item into that slot. The app is unchecked, added to the available
                // list, deleted from the stored names and dropped from the search copy.
                ignoredApps.get(position).setChecked(false);
                availableApps.add(ignoredApps.get(position));
                removeFromAllApps(ignoredApps.get(position).getPackageName());
                ignoredStore.deleteIgnoredApp(ignoredApps.get(position).getPackageName());
                ignoredApps.remove(position);
                appCountText.setText("" + ignoredApps.size());
                // Reassigning keeps the adapter bound because the same list instance comes back;
                // the available adapter is not notified here and is refreshed when add mode opens.
                availableApps = moveUserAppsFirst(availableApps);
                ignoredAdapter.notifyDataSetChanged();
                if (ignoredApps.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
        availableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Mirror of the ignored-list click: the app is checked, added to the ignored list,
                // stored in the database and removed at the clicked position after every read of
                // it.
                availableApps.get(position).setChecked(true);
                ignoredApps.add(availableApps.get(position));
                removeFromAllApps(availableApps.get(position).getPackageName());
                ignoredStore.insertIgnoredApp(availableApps.get(position).getPackageName());
                availableApps.remove(position);
                // In add mode the counter tracks the apps still available.
                appCountText.setText("" + availableApps.size());
                ignoredApps = moveUserAppsFirst(ignoredApps);
                availableAdapter.notifyDataSetChanged();
                // The empty message is hidden because the ignored list now has at least one app;
                // onBackPressed refreshes the ignored adapter when add mode ends.
                emptyText.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The lists are set to null so a load task still running sees it: doInBackground stops its
        // scan and onPostExecute skips the views.
        if (storedPackages != null) {
            storedPackages.clear();
            storedPackages = null;
        }
        if (ignoredApps != null) {
            ignoredApps.clear();
            ignoredApps = null;
        }
        if (availableApps != null) {
            availableApps.clear();
            availableApps = null;
        }
        if (ignoredStore != null) {
            ignoredStore.closeDatabase();
            ignoredStore = null;
        }
        super.onDestroy();
    }

    /**
     * This loads installed packages off the UI thread and splits them into ignored and available
     * apps using storedPackages. It fills lists of its own from its own copy of the names, and
     * onPostExecute adds them to the screen's lists on the UI thread, so a search typed or the
     * screen closed meanwhile never meets a list that is being filled.
     */
    class AppLoadTask extends AsyncTask<String, String, String> {
        ArrayList<String> stored = new ArrayList<String>(storedPackages);
        ArrayList<AppItem> ignored = new ArrayList<AppItem>(), available = new ArrayList<AppItem>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Flags 0 asks only for basic package info; a package with a null versionName is
            // skipped and shows in neither list.
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                AppItem app;
                if (packageInfo.versionName != null) {
                    app = new AppItem();
                    app.setLabel(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                    app.setPackageName(packageInfo.packageName);
                    // An app without the FLAG_SYSTEM bit gets the user-app type name, which
                    // moveUserAppsFirst later sorts on.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        app.setTypeName(getString(R.string.user_app));
                    } else {
                        app.setTypeName(getString(R.string.system_app));
                    }
                    app.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                    app.setLocked(true);

                    // These checks run once per package and end the scan early, returning null,
                    // once onDestroy has cleared the screen's lists.
                    if (storedPackages == null) {
                        return null;
                    }

                    if (availableApps == null) {
                        return null;
                    }

                    if (stored.size() != 0) {
                        // A match puts the app in ignored. It is added to available only after the
                        // last stored name has been compared without a match.
                        for (int j = 0; j < stored.size(); j++) {
                            if (packageInfo.packageName.equalsIgnoreCase(stored.get(j).toString())) {
                                app.setChecked(true);
                                ignored.add(app);
                                break;
                            } else if (j == (stored.size() - 1)) {
                                app.setChecked(false);
                                available.add(app);
                            }
                        }
                    } else {
                        // With no stored names, every listed app goes to available.
                        available.add(app);
                    }
                }
            }

            // Both lists are sorted here, off the UI thread, before being handed over.
            ignored = moveUserAppsFirst(ignored);
            available = moveUserAppsFirst(available);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress spinner is hidden even when the screen has been destroyed.
            progressView.setVisibility(View.GONE);

            // A null list means onDestroy has run, and the loaded apps are then discarded.
            if (ignoredApps != null) {
                ignoredApps.addAll(ignored);
                availableApps.addAll(available);
                // The adapters wrap the screen's own lists, so later in-place changes followed by
                // notifyDataSetChanged are shown; the click handlers and the add button rely on
                // them being non-null.
                ignoredAdapter = new AppSelectAdapter(IgnoreAppActivity.this,
                        R.layout.item_ignore_app, ignoredApps);
                ignoredListView.setAdapter(ignoredAdapter);
                availableAdapter = new AppSelectAdapter(IgnoreAppActivity.this,
                        R.layout.item_ignore_app, availableApps);
                availableListView.setAdapter(availableAdapter);
                appCountText.setText("" + ignoredApps.size());
                if (ignoredApps.size() > 0) {
                    ignoredListView.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                // The add button appears only now, after both adapters exist.
                addButton.setVisibility(View.VISIBLE);
                addButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
