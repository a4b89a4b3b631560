package com.evrefen.mirror;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been installed for enough days or started enough
 * times. The first start's date, the start count and the user's answer are kept in
 * SharedPreferences, so they outlive the process.
 */
public class RateThisApp {
    private static final String PREF_NAME = "RateThisApp";
    static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static Config config;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Counts a start; the first one also records the date.
     */
    public static void onStart(Context context) {
        SharedPreferences pref = preferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if (!pref.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /**
     * Shows the dialog once the starts reach the count or the days have passed, unless the user
     * has rated or declined.
     */
    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences pref = preferences(context);
        if (pref.getBoolean(KEY_OPT_OUT, false)) {
            return;
        }
        long days = (System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, 0)) / (24L * 60 * 60 * 1000);
        if (pref.getInt(KEY_LAUNCH_TIMES, 0) >= config.launchTimes || days >= config.days) {
            showRateDialog(context);
        }
    }

    /**
     * Rate now opens the store page and Later starts the counting again; Rate now and No, thanks
     * ask no more.
     */
    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        preferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences(context).edit().remove(KEY_INSTALL_DATE).remove(KEY_LAUNCH_TIMES).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The criteria for the prompt: days since the first start, then the number of starts.
     */
    public static class Config {
        private final int days;
        private final int launchTimes;

        public Config(int days, int launchTimes) {
            this.days = days;
            this.launchTimes = launchTimes;
        }
    }
}
