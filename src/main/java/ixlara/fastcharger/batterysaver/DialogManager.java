/*
 * Builds and shows the app's modal dialogs over one host activity. These cover pickers for
 * brightness, screen timeout, battery level and theme, a save-mode chooser and detail view, a
 * junk-file clean confirmation, an exit prompt, a row edit menu and a paged charging-tips viewer.
 * Each show method creates a fresh Dialog in the shared dialog field, inflates a layout, applies
 * the two fonts loaded in the constructor, marks the current choice and wires click listeners that
 * report back to an activity and dismiss. Several methods open a BatteryDatabase in the shared
 * prefs field; it is closed and nulled by whichever button ends the dialog, or by closeOnCancel on
 * the back key or an outside touch. Listeners read dialog, prefs, position and the tips state from
 * fields when clicked, so they act on whatever the latest show call stored there.
 */
package ixlara.fastcharger.batterysaver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.activity.AddModeActivity;
import ixlara.fastcharger.batterysaver.activity.BatterySaverActivity;
import ixlara.fastcharger.batterysaver.activity.SaveModeSettingActivity;
import ixlara.fastcharger.batterysaver.activity.ScheduleItemActivity;
import ixlara.fastcharger.batterysaver.activity.SettingActivity;
import ixlara.fastcharger.batterysaver.adapter.SaveModeAdapter;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.junk.PathAdapter;
import ixlara.fastcharger.batterysaver.junk.ResultFragment;
import ixlara.fastcharger.batterysaver.junk.SizeFormatter;
import ixlara.fastcharger.batterysaver.util.AppInfo;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * The activity passed to the constructor decides which dialogs can be shown. brightnessListener
 * and timeoutListener cast it to AddModeActivity, and the edit menu casts it to
 * BatterySaverActivity. Other methods take their callback target as a parameter but still build
 * the Dialog and inflate views through this stored activity.
 */
public class DialogManager {
    private Activity activity = null;
    /**
     * Holds the dialog shown last. Every show method overwrites it, and each button listener
     * dismisses through this field at click time, not through a captured local. If a second dialog
     * is shown before the first one closes, the first one's buttons dismiss the second.
     */
    private Dialog dialog;
    /**
     * Replaced on each chooser call by the list read from the database, and handed to
     * saveModeAdapter as its rows.
     */
    public ArrayList<AppInfo> saveModes = new ArrayList<AppInfo>();
    /**
     * Database handle shared by the dialogs that need one. It is null whenever no such dialog
     * holds it open. Every close path checks for null, closes the handle and sets it to null, so a
     * second close path does nothing. A show call that opens a new handle overwrites the reference
     * without closing any earlier one.
     */
    private BatteryDatabase prefs;
    /**
     * Closes the handle when a dialog that opened it is left by the back key or a touch outside,
     * where no button listener runs.
     */
    private final DialogInterface.OnCancelListener closeOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
            // Works on the shared field, so it closes whatever handle is current when the cancel
            // happens. dismiss() called from a button does not trigger OnCancelListener, so the
            // button paths and this path do not both run for one exit.
            if (prefs != null) {
                prefs.closeDatabase();
                prefs = null;
            }
        }
    };
    /**
     * Adapter of the last chooser shown, built over saveModes. It is stored in a public field, so
     * it can be reached after the show method returns.
     */
    public SaveModeAdapter saveModeAdapter;
    /**
     * List view of the last chooser shown; each chooser call replaces it.
     */
    ListView listView;
    /**
     * Row index from the latest showEditMenu call. The delete and edit listeners read it when
     * clicked, so a later showEditMenu call changes what an older menu would act on.
     */
    private int position;
    /**
     * Loaded once per manager from the app's assets. The dialogs apply titleFont and bodyFont.
     * regularFont and condensedFont are read from the same two files as bodyFont and titleFont.
     */
    private Typeface condensedFont, regularFont, bodyFont, titleFont;
    /**
     * Current tips page. It is shared by showChargingTips and its back and next listeners, and
     * only pages 1 to 4 have texts.
     */
    private int chargingTipStep;
    /**
     * Views of the open tips dialog. They are kept in fields so the back and next listeners can
     * rewrite the title and content as the page changes.
     */
    private TextView titleView, contentView;
    /**
     * Tips navigation buttons, kept in fields because each page switch shows or hides them.
     */
    private FrameLayout backButton,nextButton;

    /**
     * Typeface.createFromAsset reads each font file when the manager is built, four reads in all.
     * A missing asset makes it throw here rather than when a dialog is first shown.
     */
    public DialogManager(Activity context) {
        this.activity = context;
        condensedFont = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

        bodyFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }

    /**
     * Shows a fixed message with one OK button. It reads and stores nothing, so no database handle
     * or activity callback is involved.
     */
    public void showConfirmDialog() {
        dialog = new Dialog(activity);
        // FEATURE_NO_TITLE has to be requested before setContentView, because window features
        // cannot be added once content is set. Every show method keeps this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the window's default background so only the inflated layout is drawn.
        // showEditMenu is the one method that skips this step.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.widget_buton_dialog, null, false);
        // Outside touches are ignored here, so the OK button is the way out by touch. The back key
        // still cancels, since the dialog stays cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(alertLayout);

        TextView TV_title_dialog = (TextView) alertLayout.findViewById(R.id.tv_title);
        TV_title_dialog.setTypeface(titleFont);

        TextView TV_content_1_confirm_dialog = (TextView) alertLayout.findViewById(R.id.tv_content_1);
        TV_content_1_confirm_dialog.setTypeface(bodyFont);
        TextView TV_content_2_confirm_dialog = (TextView) alertLayout.findViewById(R.id.tv_content_2);
        TV_content_2_confirm_dialog.setTypeface(bodyFont);
        TextView TV_content_3_confirm_dialog = (TextView) alertLayout.findViewById(R.id.tv_content_3);
        TV_content_3_confirm_dialog.setTypeface(bodyFont);
        TextView TV_ok_dialog = (TextView) alertLayout.findViewById(R.id.tv_ok);
        TV_ok_dialog.setTypeface(titleFont);

        // The click target is the whole LinearLayout around the OK text, so a tap anywhere on it
        // dismisses.
        LinearLayout BTN_ok = (LinearLayout) alertLayout.findViewById(R.id.btn_ok);
        BTN_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * brightnessLevel picks which of the seven tiles gets the check mark. 1 marks the first tile,
     * 2 the 10% tile, and so on up to 7 for the 100% tile. Any other value leaves every check at
     * its layout visibility. Taps go to brightnessListener, which needs this manager's activity to
     * be an AddModeActivity.
     */
    public void showBrightnessDialog(int brightnessLevel){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.brightnees_dialog,null,false);
        // An outside touch closes the dialog with no callback to the activity, so nothing is
        // stored in that case.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        ((TextView)alertLayout.findViewById(R.id.title_dialog)).setTypeface(titleFont);
        ((TextView)alertLayout.findViewById(R.id.tv_brightness_1)).setTypeface(bodyFont);
        ((TextView)alertLayout.findViewById(R.id.tv_brightness_10)).setTypeface(bodyFont);
        ((TextView)alertLayout.findViewById(R.id.tv_brightness_20)).setTypeface(bodyFont);
        ((TextView)alertLayout.findViewById(R.id.tv_brightness_30)).setTypeface(bodyFont);
        ((TextView)alertLayout.findViewById(R.id.tv_brightness_50)).setTypeface(bodyFont);
        ((TextView)alertLayout.findViewById(R.id.tv_brightness_80)).setTypeface(bodyFont);
        ((TextView)alertLayout.findViewById(R.id.tv_brightness_100)).setTypeface(bodyFont);

        // Looked up through the dialog, which finds the same views as alertLayout once
        // setContentView has run.
        FrameLayout frameBrightness1 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_1);
        FrameLayout frameBrightness10 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_10);
        FrameLayout frameBrightness20 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_20);
        FrameLayout frameBrightness30 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_30);
        FrameLayout frameBrightness50 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_50);
        FrameLayout frameBrightness80 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_80);
        FrameLayout frameBrightness100 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_100);

        ImageView IM_brightness1 = (ImageView) dialog.findViewById(R.id.img_brightness_1);
        ImageView IM_brightness10 = (ImageView) dialog.findViewById(R.id.img_brightness_10);
        ImageView IM_brightness20 = (ImageView) dialog.findViewById(R.id.img_brightness_20);
        ImageView IM_brightness30 = (ImageView) dialog.findViewById(R.id.img_brightness_30);
        ImageView IM_brightness50 = (ImageView) dialog.findViewById(R.id.img_brightness_50);
        ImageView IM_brightness80 = (ImageView) dialog.findViewById(R.id.img_brightness_80);
        ImageView IM_brightness100 = (ImageView) dialog.findViewById(R.id.img_brightness_100);

        // Example: brightnessLevel 3 shows the 20% check and tints it with colorThumbTrue. The
        // other six checks keep their layout visibility.
        switch (brightnessLevel){
            case 1: IM_brightness1.setVisibility(View.VISIBLE);
                    IM_brightness1.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
            break;
            case 2: IM_brightness10.setVisibility(View.VISIBLE);
                IM_brightness10.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 3: IM_brightness20.setVisibility(View.VISIBLE);
                IM_brightness20.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 4: IM_brightness30.setVisibility(View.VISIBLE);
                IM_brightness30.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 5: IM_brightness50.setVisibility(View.VISIBLE);
                IM_brightness50.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 6: IM_brightness80.setVisibility(View.VISIBLE);
                IM_brightness80.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 7: IM_brightness100.setVisibility(View.VISIBLE);
                IM_brightness100.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
        }

        // All seven tiles share one listener, which tells them apart by view id.
        frameBrightness1.setOnClickListener(brightnessListener);
        frameBrightness10.setOnClickListener(brightnessListener);
        frameBrightness20.setOnClickListener(brightnessListener);
        frameBrightness30.setOnClickListener(brightnessListener);
        frameBrightness50.setOnClickListener(brightnessListener);
        frameBrightness80.setOnClickListener(brightnessListener);
        frameBrightness100.setOnClickListener(brightnessListener);

        dialog.show();
    }
    /**
     * Shows the settings of one save mode, read from an AppInfo record whose fields hold the mode
     * values as strings. Set either stores the mode as the one to run, when the caller is a
     * SaveModeSettingActivity, or activates it by position in a BatterySaverActivity. chooserDialog
     * is the chooser that opened this dialog; it is dismissed only on the SaveModeSettingActivity
     * path.
     */
    public void showSaveModeInfo(final Activity activity, final AppInfo saveMode, final Dialog chooserDialog, final int position){
        // The Dialog and the inflater use the manager's activity. The highlight colour and the Set
        // callback use the activity passed in.
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.dialog_save_mode_info,null,false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);


        // Marks values that are on. Off toggles keep the layout's text colour, while brightness
        // and timeout are always highlighted.
        final int highlightColor = activity.getResources().getColor(R.color.colorThumbTrue);

        final TextView TV_title_dialog = (TextView) dialog.findViewById(R.id.title_dialog);
        final TextView TV_mode_wifi = (TextView) dialog.findViewById(R.id.mode_wifi);
        final TextView TV_mode_brightness = (TextView) dialog.findViewById(R.id.mode_brightness);
        final TextView TV_mode_screen_timeout = (TextView) dialog.findViewById(R.id.mode_screen_timeout);
        final TextView TV_mode_bluetooth = (TextView) dialog.findViewById(R.id.mode_bluetooth);
        final TextView TV_mode_mobile_data = (TextView) dialog.findViewById(R.id.mode_mobile_data);
        final TextView TV_mode_Sync = (TextView) dialog.findViewById(R.id.mode_Sync);
        final TextView TV_mode_haptic_feedback = (TextView) dialog.findViewById(R.id.mode_haptic_feedback);
        final TextView TV_mode_sound = (TextView) dialog.findViewById(R.id.mode_sound);
        final TextView TV_btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        final TextView TV_btn_set = (TextView) dialog.findViewById(R.id.btn_set);


        TV_btn_cancel.setTypeface(titleFont);
        TV_btn_set.setTypeface(titleFont);
        TV_title_dialog.setTypeface(titleFont);
        TV_mode_wifi.setTypeface(titleFont);
        TV_mode_brightness.setTypeface(titleFont);
        TV_mode_screen_timeout.setTypeface(titleFont);
        TV_mode_bluetooth.setTypeface(titleFont);
        TV_mode_mobile_data.setTypeface(titleFont);
        TV_mode_Sync.setTypeface(titleFont);
        TV_mode_haptic_feedback.setTypeface(titleFont);
        TV_mode_sound.setTypeface(titleFont);

        ((TextView)dialog.findViewById(R.id.tv_mode_wifi)).setTypeface(bodyFont);
        ((TextView)dialog.findViewById(R.id.tv_mode_brightness)).setTypeface(bodyFont);
        ((TextView)dialog.findViewById(R.id.tv_mode_screen_timeout)).setTypeface(bodyFont);
        ((TextView)dialog.findViewById(R.id.tv_mode_bluetooth)).setTypeface(bodyFont);
        ((TextView)dialog.findViewById(R.id.tv_mode_mobile_data)).setTypeface(bodyFont);
        ((TextView)dialog.findViewById(R.id.tv_mode_Sync)).setTypeface(bodyFont);
        ((TextView)dialog.findViewById(R.id.tv_mode_haptic_feedback)).setTypeface(bodyFont);
        ((TextView)dialog.findViewById(R.id.tv_mode_sound)).setTypeface(bodyFont);


        // The three built-in modes are matched by their stored name and get localized titles; any
        // other name is shown as stored. The Set handler picks its label by id 1 to 3 instead, so
        // a mode whose id and name do not line up gets different text in the two places.
        if(saveMode.getName().equals("Normal Mode")){
            TV_title_dialog.setText(R.string.mode_normal);
        }else if(saveMode.getName().equals("Sleep Mode")){
            TV_title_dialog.setText(R.string.mode_sleep);
        }else if(saveMode.getName().equals("Extra Mode")){
            TV_title_dialog.setText(R.string.mode_extra);
        }else {
            TV_title_dialog.setText(saveMode.getName());
        }

        // Toggle fields hold "1" for on. Any other string, "0" included, is shown as off.
        if(saveMode.getWifi().equals("1")){
            TV_mode_wifi.setText(R.string.on);
            TV_mode_wifi.setTextColor(highlightColor);
        }else {
            TV_mode_wifi.setText(R.string.off);
        }

        // The stored value "1000" is shown as the auto label, and any other value, such as "50%",
        // is shown as stored. "1000" is also what the first brightness tile writes in
        // brightnessListener.
        if(saveMode.getBrightness().equals("1000")){
            TV_mode_brightness.setText(R.string.auto);
        }else {
            TV_mode_brightness.setText(saveMode.getBrightness());
        }
        TV_mode_brightness.setTextColor(highlightColor);
        // These seven strings are the ones timeoutListener writes. The checks are separate ifs,
        // but the values differ, so at most one matches. A value outside the set leaves the
        // layout's default text.
        if(saveMode.getTimeout().equals("15s")){
            TV_mode_screen_timeout.setText(R.string.timeout_15s);
        }
        if(saveMode.getTimeout().equals("30s")){
            TV_mode_screen_timeout.setText(R.string.timeout_30s);
        }
        if(saveMode.getTimeout().equals("1m")){
            TV_mode_screen_timeout.setText(R.string.timeout_1m);
        }
        if(saveMode.getTimeout().equals("2m")){
            TV_mode_screen_timeout.setText(R.string.timeout_2m);
        }
        if(saveMode.getTimeout().equals("5m")){
            TV_mode_screen_timeout.setText(R.string.timeout_5m);
        }
        if(saveMode.getTimeout().equals("10m")){
            TV_mode_screen_timeout.setText(R.string.timeout_10m);
        }
        if(saveMode.getTimeout().equals("30m")){
            TV_mode_screen_timeout.setText(R.string.timeout_30m);
        }
        TV_mode_screen_timeout.setTextColor(highlightColor);


        if(saveMode.getBluetooth().equals("1")){
            TV_mode_bluetooth.setText(R.string.on);
            TV_mode_bluetooth.setTextColor(highlightColor);
        }else {
            TV_mode_bluetooth.setText(R.string.off);
        }

        if(saveMode.getMobileData().equals("1")){
            TV_mode_mobile_data.setText(R.string.on);
            TV_mode_mobile_data.setTextColor(highlightColor);
        }else {
            TV_mode_mobile_data.setText(R.string.off);
        }

        if(saveMode.getSync().equals("1")){
            TV_mode_Sync.setText(R.string.on);
            TV_mode_Sync.setTextColor(highlightColor);
        }else {
            TV_mode_Sync.setText(R.string.off);
        }

        if(saveMode.getHapticFeedback().equals("1")){
            TV_mode_haptic_feedback.setText(R.string.on);
            TV_mode_haptic_feedback.setTextColor(highlightColor);
        }else {
            TV_mode_haptic_feedback.setText(R.string.off);
        }

        if(saveMode.getSound().equals("1")){
            TV_mode_sound.setText(R.string.on);
            TV_mode_sound.setTextColor(highlightColor);
        }else {
            TV_mode_sound.setText(R.string.off);
        }

         // Opened here and closed by whichever button is pressed, or on a touch outside or the
         // back key.
         prefs = new BatteryDatabase(this.activity);
         dialog.setOnCancelListener(closeOnCancel);

        TV_btn_cancel.setTextColor(highlightColor);
        // Cancel writes nothing; it only closes the handle and dismisses.
        TV_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs != null){
                prefs.closeDatabase();
                prefs = null;
            }
                dialog.dismiss();
            }
        });

        TV_btn_set.setTextColor(highlightColor);
        // prefs is used here without a null check. This holds because the handle was opened above,
        // and only this dialog's own exits close it: cancel, Set and closeOnCancel.
        TV_btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the settings screen, the mode's id is stored as text under
                // SAVE_MODE_WILL_RUN, which is the key showSaveModeChooser parses back to mark the
                // current row. Example: id 2 stores "2" and sets the label to the localized
                // sleep-mode name. For any other caller, the activity is cast to
                // BatterySaverActivity and the mode is activated by position.
                if(activity instanceof SaveModeSettingActivity){
                    prefs.updateStaticValue("SAVE_MODE_WILL_RUN",""+saveMode.getId());

                    if(saveMode.getId() == 1){
                        ((SaveModeSettingActivity)activity).setSavingModeText(DialogManager.this.activity.getString(R.string.mode_normal));
                    }else if(saveMode.getId()==2){
                        ((SaveModeSettingActivity)activity).setSavingModeText(DialogManager.this.activity.getString(R.string.mode_sleep));
                    }else if(saveMode.getId()==3){
                        ((SaveModeSettingActivity)activity).setSavingModeText(DialogManager.this.activity.getString(R.string.mode_extra));
                    }else {
                        ((SaveModeSettingActivity)activity).setSavingModeText(saveMode.getName());
                    }


                    // Closes the chooser that opened this dialog as well. On the
                    // BatterySaverActivity path the chooser argument is not touched.
                    chooserDialog.dismiss();
                }else{
                    ((BatterySaverActivity)activity).activateMode(position);
                }
                // Runs after either branch, so the handle is closed whichever activity type
                // called.
                if(prefs != null){
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Deletion works on ResultFragment.selectedPaths, the static list shared with the result
     * screen. mainPath only supplies the title and size only the size label. The list must be
     * filled before this call, because the adapter and the clean button both read it.
     */
    public void showCleanFileDialog(final String mainPath,double size) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.dialog_clean_file, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        RecyclerView mRecyclerView = (RecyclerView) alertLayout.findViewById(R.id.recycler_view);
        FrameLayout btn_cancel = (FrameLayout) alertLayout.findViewById(R.id.btn_cancel);
        FrameLayout btn_clean = (FrameLayout) alertLayout.findViewById(R.id.btn_clean);
        TextView title = (TextView) alertLayout.findViewById(R.id.tv_title);
        TextView size_size = (TextView) alertLayout.findViewById(R.id.tv_size_size);

        // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll a folder
        // name too long to fit.
        alertLayout.findViewById(R.id.tv_title).setSelected(true);

        ((TextView) alertLayout.findViewById(R.id.tv_title)).setTypeface(titleFont);
        ((TextView) alertLayout.findViewById(R.id.tv_size_size)).setTypeface(bodyFont);
        ((TextView) alertLayout.findViewById(R.id.tv_size)).setTypeface(bodyFont);
        ((TextView) alertLayout.findViewById(R.id.tv_path)).setTypeface(bodyFont);
        ((TextView) alertLayout.findViewById(R.id.tv_cancel)).setTypeface(titleFont);
        ((TextView) alertLayout.findViewById(R.id.tv_clean)).setTypeface(titleFont);
        // The raw size is passed to SizeFormatter, and only the formatted text is shown.
        String sSize = SizeFormatter.formatSize(size);
        String nameFolder;

        // The title is the last path segment. Example: "/storage/emulated/0/Download/old" gives
        // "old". A path without "/" is used whole, and a path ending in "/" gives an empty title.
        if(mainPath.lastIndexOf("/") != -1){
            nameFolder = mainPath.substring(mainPath.lastIndexOf("/")+1);
        }else {
            nameFolder = mainPath;
        }

        title.setText(nameFolder);
        size_size.setText(sSize);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter and the clean loop read the same list object, so the rows shown are the
        // paths deleted, provided the list is not changed while the dialog is open.
        PathAdapter adapter = new PathAdapter(activity, ResultFragment.selectedPaths);

        mRecyclerView.setAdapter(adapter);
        // Keeps the list from taking focus, in normal or touch mode.
        mRecyclerView.setFocusable(false);
        mRecyclerView.setFocusableInTouchMode(false);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each path is removed with File.delete, whose boolean result is not checked. A
                // file that cannot be removed, or a directory that is not empty, stays without
                // notice. The selected list itself is not cleared here.
                for (String path : ResultFragment.selectedPaths) {
                    File file = new File(path);
                    if (file != null) {
                        file.delete();
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Each of the three buttons closes the handle, dismisses and finishes the passed activity. Two
     * of them also start a store page first. Back or an outside touch only closes the handle
     * through closeOnCancel and keeps the activity running.
     */
    public void showExitDialog(final ActivityQC activity){
        dialog = new Dialog(this.activity);
        // Opened before any view work, and the cancel listener is registered right after, so every
        // way out of this dialog can close the handle.
        prefs = new BatteryDatabase(activity);
        dialog.setOnCancelListener(closeOnCancel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.exit_dialog,null,false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        ((TextView)alertLayout.findViewById(R.id.title_dialog)).setTypeface(titleFont);
        ((TextView)alertLayout.findViewById(R.id.content_dialog)).setTypeface(bodyFont);
        TextView quitBtn = (TextView) alertLayout.findViewById(R.id.btn_quit);
        TextView ok = (TextView) alertLayout.findViewById(R.id.btn_ok);

        quitBtn.setTypeface(titleFont);
        ok.setTypeface(titleFont);
        // Both buttons take the current theme's highlight colour from the static ThemeManager
        // field instead of a colour resource.
        quitBtn.setTextColor(ThemeManager.colorHighlight);
        ok.setTextColor(ThemeManager.colorHighlight);
        // Half transparency dims the quit button next to ok.
        quitBtn.setAlpha(0.5f);

        // Alternates between the exit message and the promotion button on each visit
        if(prefs.getStaticValue("NEW_VALUE_2").equals("true") || (prefs.getStaticValue("NEW_VALUE_2").equals("hide")) || prefs.getStaticValue("NEW_VALUE_2").equals("NULL")) {
            // Traced values: "hide" or "NULL" become "show" and the message is shown. "true" is
            // left as it is, so the message shows on every later visit. Any other value, such as
            // "show", takes the else branch, becomes "hide" and shows btn_ads instead of the
            // message.
            if (prefs.getStaticValue("NEW_VALUE_2").equals("hide") || prefs.getStaticValue("NEW_VALUE_2").equals("NULL")) {
                prefs.updateStaticValue("NEW_VALUE_2", "show");
            }
            alertLayout.findViewById(R.id.content_dialog).setVisibility(View.VISIBLE);
            alertLayout.findViewById(R.id.btn_ads).setVisibility(View.GONE);
        }else {
            if (prefs.getStaticValue("NEW_VALUE_2").equals("show")){
                prefs.updateStaticValue("NEW_VALUE_2", "hide");
            }
            alertLayout.findViewById(R.id.content_dialog).setVisibility(View.GONE);
            alertLayout.findViewById(R.id.btn_ads).setVisibility(View.VISIBLE);
        }

        alertLayout.findViewById(R.id.btn_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing "true" sends every later visit into the message branch above.
                prefs.updateStaticValue("NEW_VALUE_2","true");
                dialog.dismiss();

                // Builds an ACTION_VIEW intent for a store page. The handle is closed before
                // startActivity, since finish follows and no later click can reach this dialog.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ "com.example.virusscanner"));
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                activity.startActivity(i);
                activity.finish();
            }
        });

        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads and writes before the handle is closed, since getStaticValue needs it
                // open. Turning "show" into "hide" means the next visit takes the message branch
                // again.
                if (prefs.getStaticValue("NEW_VALUE_2").equals("show")){
                    prefs.updateStaticValue("NEW_VALUE_2", "hide");
                }

                if(prefs != null){
                    prefs.closeDatabase();
                    prefs = null;
                }

                dialog.dismiss();
                activity.finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener, so the handle is still open for the
                // TEMP_REMINDER_LEVEL and NEW_VALUE_2 writes that follow.
                dialog.dismiss();


                prefs.updateStaticValue("TEMP_REMINDER_LEVEL","2");


                if (prefs.getStaticValue("NEW_VALUE_2").equals("show")){
                    prefs.updateStaticValue("NEW_VALUE_2", "hide");
                }
                if(prefs != null){
                    prefs.closeDatabase();
                    prefs = null;
                }
                // Opens the store page for this app's own package, taken from the app_package
                // string resource, then finishes the activity.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getString(R.string.app_package)));
                activity.startActivity(browserIntent);
                activity.finish();
            }
        });
        dialog.show();
    }
    /**
     * Shows a delete/edit menu for the row at rowIndex. Both actions call back into the activity
     * held by this manager, so that activity must be a BatterySaverActivity, whatever the
     * parameter refers to.
     */
    public void showEditMenu(final BatterySaverActivity activity, int rowIndex) {
        dialog = new Dialog(this.activity);
        // Stored in the field because the listeners read position when clicked, not when they are
        // built.
        position = rowIndex;
        // No transparent background is set here, so this menu keeps the window's default
        // background.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View alertLayout = mInflater.inflate(R.layout.edit_menu_dialog, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        ((TextView)alertLayout.findViewById(R.id.tv_delete)).setTypeface(bodyFont);
        ((TextView)alertLayout.findViewById(R.id.tv_edit)).setTypeface(bodyFont);

        ((ImageView) alertLayout.findViewById(R.id.ic_delete)).setColorFilter(this.activity.getResources().getColor(R.color.color_icon));
        ((ImageView) alertLayout.findViewById(R.id.ic_edit)).setColorFilter(this.activity.getResources().getColor(R.color.color_icon));

        LinearLayout deleteBtn = (LinearLayout) alertLayout.findViewById(R.id.delete);
        LinearLayout editBtn = (LinearLayout) alertLayout.findViewById(R.id.edit);
        // Both actions call back with the stored row and then dismiss. The cast is applied to the
        // manager's own activity, not to the parameter.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BatterySaverActivity)DialogManager.this.activity).deleteMode(position);
                dialog.dismiss();
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BatterySaverActivity)DialogManager.this.activity).openEditMode(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * The rows are the save modes read from the database, and the row matching SAVE_MODE_WILL_RUN
     * is passed to the adapter as the current one. The handle is closed before the dialog shows,
     * so the adapter works only on the list already read.
     */
    public void showSaveModeChooser(final SaveModeSettingActivity activity) {
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.list_save_mode_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        ((TextView) alertLayout.findViewById(R.id.title_dialog)).setTypeface(titleFont);

        listView = (ListView) alertLayout.findViewById(R.id.list_view_save_mode);
        prefs = new BatteryDatabase(activity);
        saveModes = prefs.getSaveModes();
        // The stored value must be an integer string such as "2"; otherwise parseInt throws
        // NumberFormatException before the dialog is shown.
        final int mode_will_run = Integer.parseInt(prefs.getStaticValue("SAVE_MODE_WILL_RUN"));

        saveModeAdapter = new SaveModeAdapter(activity, R.layout.save_item, saveModes, mode_will_run,dialog);
        listView.setAdapter(saveModeAdapter);
        // Closed right away, since nothing in this dialog touches the database after the list is
        // read. prefs was just assigned, so the null check always passes, and no cancel listener
        // is needed.
        if(prefs != null){
            prefs.closeDatabase();
            prefs = null;
        }
        dialog.show();
    }
    /**
     * Uses the same layout and save-mode list as showSaveModeChooser. The current row comes from
     * the caller's index instead of SAVE_MODE_WILL_RUN, so no stored value is parsed. The handle
     * is again closed before the dialog shows.
     */
    public void showScheduleModeChooser(final ScheduleItemActivity activity,int index) {
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.list_save_mode_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        ((TextView) alertLayout.findViewById(R.id.title_dialog)).setTypeface(titleFont);

        listView = (ListView) alertLayout.findViewById(R.id.list_view_save_mode);
        prefs = new BatteryDatabase(activity);
        saveModes = prefs.getSaveModes();
        saveModeAdapter = new SaveModeAdapter(activity, R.layout.save_item, saveModes, index,dialog);
        listView.setAdapter(saveModeAdapter);
        if(prefs != null){
            prefs.closeDatabase();
            prefs = null;
        }
        dialog.show();
    }
    /**
     * Reads THEMES to place the check mark, then passes the tapped tile's number, 1 to 6, to the
     * activity's changeTheme. The dialog itself stores nothing, and the handle is opened only for
     * that one read.
     */
    public void showThemeDialog(final SettingActivity activity) {
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.theme_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        ((TextView) alertLayout.findViewById(R.id.tv_title)).setTypeface(titleFont);
        // The tile order 1 to 6 is what decides the theme number passed on.
        LinearLayout ll_blue_grey = (LinearLayout) alertLayout.findViewById(R.id.ll_theme_blue_grey);
        LinearLayout ll_indigo = (LinearLayout) alertLayout.findViewById(R.id.ll_theme_idigo);
        LinearLayout ll_pink = (LinearLayout) alertLayout.findViewById(R.id.ll_theme_pink);
        LinearLayout ll_purple = (LinearLayout) alertLayout.findViewById(R.id.ll_theme_purple);
        LinearLayout ll_cyan = (LinearLayout) alertLayout.findViewById(R.id.ll_theme_cyan);
        LinearLayout ll_blue = (LinearLayout) alertLayout.findViewById(R.id.ll_theme_blue);

        final ImageView IM_blue_grey = (ImageView) alertLayout.findViewById(R.id.checked_1);
        final ImageView IM_indigo = (ImageView) alertLayout.findViewById(R.id.checked_2);
        final ImageView IM_pink = (ImageView) alertLayout.findViewById(R.id.checked_3);
        final ImageView IM_purple = (ImageView) alertLayout.findViewById(R.id.checked_4);
        final ImageView IM_cyan = (ImageView) alertLayout.findViewById(R.id.checked_5);
        final ImageView IM_blue = (ImageView) alertLayout.findViewById(R.id.checked_6);
        prefs = new BatteryDatabase(activity);
        // Registered right after opening, since the handle stays open until a tile is tapped or
        // the dialog is cancelled.
        dialog.setOnCancelListener(closeOnCancel);
        // THEMES must parse as an int, or parseInt throws. Values 1 to 6 mark their own tile, and
        // any other number marks the indigo tile, number 2. Example: "7" puts the mark on tile 2.
        int theme = Integer.parseInt(prefs.getStaticValue("THEMES"));
        switch (theme) {
            case 1:
                IM_blue_grey.setVisibility(View.VISIBLE);
                break;
            case 2:
                IM_indigo.setVisibility(View.VISIBLE);
                break;
            case 3:
                IM_pink.setVisibility(View.VISIBLE);
                break;
            case 4:
                IM_purple.setVisibility(View.VISIBLE);
                break;
            case 5:
                IM_cyan.setVisibility(View.VISIBLE);
                break;
            case 6:
                IM_blue.setVisibility(View.VISIBLE);
                break;
            default:
                IM_indigo.setVisibility(View.VISIBLE);
                break;
        }
        // Each tile calls changeTheme before closing the handle and dismissing. The six listeners
        // differ only in the number passed.
        ll_blue_grey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeTheme(1);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        ll_indigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeTheme(2);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        ll_pink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeTheme(3);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        ll_purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeTheme(4);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        ll_cyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeTheme(5);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        ll_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeTheme(6);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * timeoutLevel 1 to 7 marks the 15s, 30s, 1m, 2m, 5m, 10m or 30m tile, in that order; other
     * values mark none. Taps go to timeoutListener, which needs the manager's activity to be an
     * AddModeActivity.
     */
    public void showTimeoutDialog(int timeoutLevel){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.screen_time_out_dialog,null,false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        TextView TV_title_dialog = (TextView) alertLayout.findViewById(R.id.title_dialog);

        TV_title_dialog.setTypeface(titleFont);

        TextView tv_timeout_15s = (TextView) alertLayout.findViewById(R.id.tv_timeout_15s);
        TextView tv_timeout_30s = (TextView) alertLayout.findViewById(R.id.tv_timeout_30s);
        TextView tv_timeout_1 = (TextView) alertLayout.findViewById(R.id.tv_timeout_1);
        TextView tv_timeout_2 = (TextView) alertLayout.findViewById(R.id.tv_timeout_2);
        TextView tv_timeout_5 = (TextView) alertLayout.findViewById(R.id.tv_timeout_5);
        TextView tv_timeout_10 = (TextView) alertLayout.findViewById(R.id.tv_timeout_10);
        TextView tv_timeout_30 = (TextView) alertLayout.findViewById(R.id.tv_timeout_30);

        tv_timeout_15s.setTypeface(bodyFont);
        tv_timeout_30s.setTypeface(bodyFont);
        tv_timeout_1.setTypeface(bodyFont);
        tv_timeout_2.setTypeface(bodyFont);
        tv_timeout_5.setTypeface(bodyFont);
        tv_timeout_10.setTypeface(bodyFont);
        tv_timeout_30.setTypeface(bodyFont);


        FrameLayout FR_timeout_15s = (FrameLayout) dialog.findViewById(R.id.fl_timeout_15s);
        FrameLayout FR_timeout_30s = (FrameLayout) dialog.findViewById(R.id.fl_timeout_30s);
        FrameLayout FR_timeout_1 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_1);
        FrameLayout FR_timeout_2 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_2);
        FrameLayout FR_timeout_5 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_5);
        FrameLayout FR_timeout_10 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_10);
        FrameLayout FR_timeout_30 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_30);


        ImageView IM_timeout_15s = (ImageView) dialog.findViewById(R.id.img_timeout_15s);
        ImageView IM_timeout_30s = (ImageView) dialog.findViewById(R.id.img_timeout_30s);
        ImageView IM_timeout_1 = (ImageView) dialog.findViewById(R.id.img_timeout_1);
        ImageView IM_timeout_2 = (ImageView) dialog.findViewById(R.id.img_timeout_2);
        ImageView IM_timeout_5 = (ImageView) dialog.findViewById(R.id.img_timeout_5);
        ImageView IM_timeout_10 = (ImageView) dialog.findViewById(R.id.img_timeout_10);
        ImageView IM_timeout_30 = (ImageView) dialog.findViewById(R.id.img_timeout_30);

        // Example: timeoutLevel 4 shows the 2-minute check and tints it with colorThumbTrue.
        switch (timeoutLevel){
            case 1: IM_timeout_15s.setVisibility(View.VISIBLE);
                    IM_timeout_15s.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                    break;
            case 2: IM_timeout_30s.setVisibility(View.VISIBLE);
                    IM_timeout_30s.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                    break;
            case 3: IM_timeout_1.setVisibility(View.VISIBLE);
                IM_timeout_1.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 4: IM_timeout_2.setVisibility(View.VISIBLE);
                IM_timeout_2.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 5: IM_timeout_5.setVisibility(View.VISIBLE);
                IM_timeout_5.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 6: IM_timeout_10.setVisibility(View.VISIBLE);
                IM_timeout_10.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 7: IM_timeout_30.setVisibility(View.VISIBLE);
                IM_timeout_30.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
        }
        // All seven tiles share timeoutListener, which tells them apart by view id.
        FR_timeout_15s.setOnClickListener(timeoutListener);
        FR_timeout_30s.setOnClickListener(timeoutListener);
        FR_timeout_1.setOnClickListener(timeoutListener);
        FR_timeout_2.setOnClickListener(timeoutListener);
        FR_timeout_5.setOnClickListener(timeoutListener);
        FR_timeout_10.setOnClickListener(timeoutListener);
        FR_timeout_30.setOnClickListener(timeoutListener);
        dialog.show();
    }

    /**
     * Marks the stored BATTERY_SAVE_LEVEL among four tiles. A tap updates the activity's label and
     * stores the same text, then closes the handle. The handle stays open from here until a tap or
     * a cancel.
     */
    public void showBatteryLevelDialog(final SaveModeSettingActivity activity){
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.level_save_mode_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        ((TextView) alertLayout.findViewById(R.id.title_dialog)).setTypeface(titleFont);

        ((TextView) alertLayout.findViewById(R.id.tv_lv_10)).setTypeface(bodyFont);
        ((TextView) alertLayout.findViewById(R.id.tv_lv_15)).setTypeface(bodyFont);
        ((TextView) alertLayout.findViewById(R.id.tv_lv_20)).setTypeface(bodyFont);
        ((TextView) alertLayout.findViewById(R.id.tv_lv_30)).setTypeface(bodyFont);

        prefs = new BatteryDatabase(activity);
        dialog.setOnCancelListener(closeOnCancel);
        FrameLayout FL_10 = (FrameLayout) alertLayout.findViewById(R.id.fl_level_10);
        FrameLayout FL_15 = (FrameLayout) alertLayout.findViewById(R.id.fl_level_15);
        FrameLayout FL_20 = (FrameLayout) alertLayout.findViewById(R.id.fl_level_20);
        FrameLayout FL_30 = (FrameLayout) alertLayout.findViewById(R.id.fl_level_30);

        final ImageView IM_10 = (ImageView) alertLayout.findViewById(R.id.img_level_10);
        final ImageView IM_15 = (ImageView) alertLayout.findViewById(R.id.img_level_15);
        final ImageView IM_20 = (ImageView) alertLayout.findViewById(R.id.img_level_20);
        final ImageView IM_30 = (ImageView) alertLayout.findViewById(R.id.img_level_30);

        // Compared as exact strings such as "15%". A stored value outside the four leaves every
        // check hidden.
        final String saveWhenText = prefs.getStaticValue("BATTERY_SAVE_LEVEL");

        if (saveWhenText.equals("10%")) {
            IM_10.setVisibility(View.VISIBLE);
            IM_10.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
        } else if (saveWhenText.equals("15%")) {
            IM_15.setVisibility(View.VISIBLE);
            IM_15.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
        } else if (saveWhenText.equals("20%")) {
            IM_20.setVisibility(View.VISIBLE);
            IM_20.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
        } else if (saveWhenText.equals("30%")){
            IM_30.setVisibility(View.VISIBLE);
            IM_30.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
        }

        // Sets the label first, then the stored value, then closes the handle. The stored text has
        // the same form this dialog reads back above, so the next opening marks this tile.
        FL_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setSavingWhenText("10%");
                prefs.updateStaticValue("BATTERY_SAVE_LEVEL","10%");
                if (prefs != null){
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        FL_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setSavingWhenText("15%");
                prefs.updateStaticValue("BATTERY_SAVE_LEVEL","15%");
                if (prefs != null){
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        FL_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setSavingWhenText("20%");
                prefs.updateStaticValue("BATTERY_SAVE_LEVEL","20%");
                if (prefs != null){
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();

            }
        });
        FL_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setSavingWhenText("30%");
                prefs.updateStaticValue("BATTERY_SAVE_LEVEL","30%");
                if (prefs != null){
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }
    /**
     * startPage is the starting page, from 1 to 4. Values outside that range leave the layout's own
     * texts showing until back or next is pressed.
     */
    public void showChargingTips(int startPage){
        // Set before the views exist, and read and changed later by the back and next listeners.
        chargingTipStep = startPage;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = mInflater.inflate(R.layout.dialog_show_charging_tip,null,false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertLayout);

        titleView = (TextView)alertLayout.findViewById(R.id.title_dialog);
        contentView = (TextView) alertLayout.findViewById(R.id.content_dialog);

        // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll a long tip
        // title.
        titleView.setSelected(true);
        titleView.setTypeface(titleFont);
        contentView.setTypeface(bodyFont);
        backButton = (FrameLayout) alertLayout.findViewById(R.id.btn_back);
        nextButton = (FrameLayout) alertLayout.findViewById(R.id.btn_next);


        ImageView back = (ImageView)alertLayout.findViewById(R.id.img_back);
        ImageView next = (ImageView)alertLayout.findViewById(R.id.img_next);

        back.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        next.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));

        // Each page sets only one button's visibility: pages 1 and 2 set back, and pages 3 and 4
        // set next. The other button keeps what it had. Example: starting on page 2 leaves next at
        // the layout's own visibility.
        switch (chargingTipStep){
            case 1:
                titleView.setText(R.string.healthy_charging_tips);
                contentView.setText(R.string.healthy_charging_tips_content);
                backButton.setVisibility(View.INVISIBLE);

                break;
            case 2:
                titleView.setText(R.string.healthy_charging_tips_1);
                contentView.setText(R.string.healthy_charging_tips_1_content);
                backButton.setVisibility(View.VISIBLE);

                break;
            case 3:
                titleView.setText(R.string.healthy_charging_tips_2);
                contentView.setText(R.string.healthy_charging_tips_2_content);
                nextButton.setVisibility(View.VISIBLE);

                break;
            case 4:
                titleView.setText(R.string.healthy_charging_tips_3);
                contentView.setText(R.string.healthy_charging_tips_3_content);
                nextButton.setVisibility(View.INVISIBLE);

                break;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back lowers the step only while it is above 1, then redraws. Example: from page
                // 4, back gives 3, which shows next again. From an out-of-range start of 0, the
                // step stays 0, no case matches, and nothing changes.
                if(chargingTipStep > 1){
                    chargingTipStep--;
                }
                switch (chargingTipStep){
                    case 1:
                        titleView.setText(R.string.healthy_charging_tips);
                        contentView.setText(R.string.healthy_charging_tips_content);
                        backButton.setVisibility(View.INVISIBLE);

                        break;
                    case 2:
                        titleView.setText(R.string.healthy_charging_tips_1);
                        contentView.setText(R.string.healthy_charging_tips_1_content);
                        backButton.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        titleView.setText(R.string.healthy_charging_tips_2);
                        contentView.setText(R.string.healthy_charging_tips_2_content);
                        nextButton.setVisibility(View.VISIBLE);

                        break;
                    case 4:
                        titleView.setText(R.string.healthy_charging_tips_3);
                        contentView.setText(R.string.healthy_charging_tips_3_content);
                        nextButton.setVisibility(View.INVISIBLE);

                        break;
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next raises the step only while it is below 4. Example: from page 1, next gives
                // 2 and shows back. An out-of-range start of 0 moves to 1 and shows page 1, while
                // a start of 5 stays 5 and nothing changes.
                if(chargingTipStep < 4){
                    chargingTipStep++;
                }
                switch (chargingTipStep){
                    case 1:
                        titleView.setText(R.string.healthy_charging_tips);
                        contentView.setText(R.string.healthy_charging_tips_content);
                        backButton.setVisibility(View.INVISIBLE);

                        break;
                    case 2:
                        titleView.setText(R.string.healthy_charging_tips_1);
                        contentView.setText(R.string.healthy_charging_tips_1_content);
                        backButton.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        titleView.setText(R.string.healthy_charging_tips_2);
                        contentView.setText(R.string.healthy_charging_tips_2_content);
                        nextButton.setVisibility(View.VISIBLE);

                        break;
                    case 4:
                        titleView.setText(R.string.healthy_charging_tips_3);
                        contentView.setText(R.string.healthy_charging_tips_3_content);
                        nextButton.setVisibility(View.INVISIBLE);

                        break;
                }
            }
        });


        dialog.show();
    }

    /**
     * Maps the tapped tile's id to the brightness text passed to
     * AddModeActivity.setBrightnessMode. The first tile gives "1000", which showSaveModeInfo shows
     * as auto, and the others give "10%" to "100%". If the manager's activity is not an
     * AddModeActivity, the cast throws ClassCastException.
     */
    View.OnClickListener brightnessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null only for a view outside the seven ids, and then null is passed on.
            String brightness = null;
            // Switching on R.id values requires them to be compile-time constants, which holds in
            // an app module but not in an Android library module.
            switch (v.getId()){
                case R.id.fl_brightness_1:
                    brightness = "1000";
                    break;
                case R.id.fl_brightness_10:
                    brightness = "10%";
                    break;
                case R.id.fl_brightness_20:
                    brightness = "20%";
                    break;
                case R.id.fl_brightness_30:
                    brightness = "30%";
                    break;
                case R.id.fl_brightness_50:
                    brightness = "50%";
                    break;
                case R.id.fl_brightness_80:
                    brightness = "80%";
                    break;
                case R.id.fl_brightness_100:
                    brightness = "100%";
                    break;
            }
            ((AddModeActivity)activity).setBrightnessMode(brightness);
            // Dismisses through the field, that is, the dialog shown last.
            dialog.dismiss();
        }
    };

    /**
     * Same pattern for the seven timeout tiles. The strings written are the ones showSaveModeInfo
     * matches to its timeout labels, so a saved mode shows the same choice again. It needs the
     * manager's activity to be an AddModeActivity.
     */
    View.OnClickListener timeoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String timeout = null;
            switch (v.getId()){
                case R.id.fl_timeout_15s:
                    timeout = "15s";
                    break;
                case R.id.fl_timeout_30s:
                    timeout = "30s";
                    break;
                case R.id.fl_timeout_1:
                    timeout = "1m";
                    break;
                case R.id.fl_timeout_2:
                    timeout = "2m";
                    break;
                case R.id.fl_timeout_5:
                    timeout = "5m";
                    break;
                case R.id.fl_timeout_10:
                    timeout = "10m";
                    break;
                case R.id.fl_timeout_30:
                    timeout = "30m";
                    break;
            }
            ((AddModeActivity)activity).setTimeoutMode(timeout);
            // Dismisses through the field, that is, the dialog shown last.
            dialog.dismiss();
        }
    };
}
