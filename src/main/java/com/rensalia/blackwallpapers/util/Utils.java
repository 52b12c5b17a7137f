/*
 * Static helpers that launch other apps through intents (email, share sheet, store page), format
 * byte counts, split a key string into two XOR parts and join them again, and read screen metrics.
 * The key helpers form a pair: generateKeyXorParts produces two Base64 strings whose bytes XOR to
 * the key, and xorKey reverses that.
 */
package com.rensalia.blackwallpapers.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.Locale;

public class Utils {
    public static final String TAG = "Utils";

    /* Launch email application */
    public static void launchEmailApp(Context context, String email, boolean subscribed) {
        // An empty address returns without launching anything.
        if (email.isEmpty()) return;

        String uri;

        // The subscribed flag changes only the subject line.
        if (subscribed) {
            uri = String.format(Locale.ENGLISH, "mailto:%s?subject=Feedback (Black Wallpapers - PRO)", email);
        } else {
            uri = String.format(Locale.ENGLISH, "mailto:%s?subject=Feedback (Black Wallpapers)", email);
        }

        // If no app handles mailto, the ActivityNotFoundException is caught and a toast is shown
        // instead.
        try {
            // Create an intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Attach uri to the intent
            intent.setData(Uri.parse(uri));
            // Start email app with intent
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Cannot resolve email activity
            Toast.makeText(context, "There are no email applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /* Share app from google play */
    public static void shareApp(Context context, String appName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Checkout this awesome black wallpapers app https://play.google.com/store/apps/details?id=com.rensalia.blackwallpapers");
        sendIntent.putExtra(Intent.EXTRA_TITLE, appName);
        // createChooser shows the picker every time rather than using a default app.
        context.startActivity(Intent.createChooser(sendIntent, "Share this app:"));
    }

    public static void launchMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles the market scheme, the catch shows a toast instead of crashing.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Unable to find market app", Toast.LENGTH_SHORT).show();
        }
    }

    /* Format bytes for humans */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // si selects base 1000 with kB-style prefixes, otherwise base 1024 with KiB; for example,
        // 1536 bytes with si false gives exp 1 and 1.5 KiB. No locale is passed, so the decimal
        // separator follows the device.
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }


    public static String[] generateKeyXorParts (String key) {
        byte [] byte_mask = new byte [key.length ()];
        byte [] byte_result = new byte [key.length ()];
        byte [] byte_initial = key.getBytes ();
        for (int i = 0; i < key.length (); i++) {
            // Each byte gets a random mask, and the stored part is the mask XOR the key byte; for
            // example, key byte 0x41 with mask 0x0F gives 0x4E, and 0x0F XOR 0x4E returns 0x41.
            byte_mask [i] = (byte) ((Math.random () * 256));
            byte_result [i] = (byte) (byte_mask [i] ^ byte_initial [i]);
        }
        return new String[] { Base64.encodeToString(byte_mask,  Base64.DEFAULT), Base64.encodeToString(byte_result,  Base64.DEFAULT) };
    }


    /**
     * Decodes both Base64 parts and XORs them byte by byte. The parts must be the same length, as
     * generateKeyXorParts makes them, because the output is sized by the first part while the loop
     * runs over the second.
     */
    public static byte[] xorKey(String[] v) {
        byte[] byte_0 = Base64.decode(v[0],  Base64.DEFAULT);
        byte[] byte_1 = Base64.decode(v[1],  Base64.DEFAULT);
        byte[] byte_res = new byte[byte_0.length];
        for (int i = 0; i < byte_1.length; i++) {
            byte_res[i] = (byte) (byte_0[i] ^ byte_1[i]);
        }
        return byte_res;
    }


    public static DisplayMetrics getScreenMetric(Activity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills a new DisplayMetrics from the default display of the activity's window.
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
