/*
 * Drives the settings screen the way a user reaches it, through the home screen's menu, then taps
 * rows by their visible title and checks what each row does. openSettings and tap are static so
 * the storage tests in the same package can reuse them. tap needs a screen returned by
 * openSettings, whose preference fragment sits in android.R.id.content. The single test checks the
 * storage list, cache clearing, the privacy link and feedback mail in turn, using AppTest's
 * helpers to start activities, idle and install intent handlers.
 */
package com.evlafen;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the settings screen opened from the home screen's menu. */
public class SettingsTest extends AppTest {

    /** Opens Settings as the home screen's menu item does. */
    static SettingsActivity openSettings() {
        MainActivity main = start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        // Taking the next started intent also proves the menu item launched something; a null here
        // fails on the following line.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return start(SettingsActivity.class, intent);
    }

    /** Taps the settings row with this title. */
    static void tap(SettingsActivity settings, String title) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = fragment.getListView();
        // Only rows currently attached to the list are searched, so a row scrolled out of view is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                row.performClick();
                // Runs work the click posted to the main looper, such as a toast or a started
                // intent, before the caller asserts on it.
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void settingsFromTheMenu() throws Exception {
        SettingsActivity settings = openSettings();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference storage = (ListPreference) fragment.findPreference("storage_Preference");
        // This class shadows no secondary volume, so the only storage choice offered is the
        // internal one.
        assertEquals("[Internal Storage]", Arrays.toString(storage.getEntries()));

        File cached = new File(settings.getCacheDir(), "thumb.bin");
        cached.createNewFile();
        tap(settings, "Clear cache");
        assertEquals("Cache Cleared!", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        tap(settings, "Privacy policy");
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://privacy-policy.example/p/privacy-policy.html", privacy.getDataString());

        tap(settings, "Send feedback");
        // With no app able to handle the mail intent, nothing is started; the second tap, after a
        // handler for a mailto: SENDTO intent is installed, must start one.
        assertNull(shadowOf(settings).getNextStartedActivity());
        Intent mailApp = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        installHandler(mailApp, "com.mail", "com.mail.Compose");
        tap(settings, "Send feedback");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
