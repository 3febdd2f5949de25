/*
 * Builds the settings screen: it fills the storage list from the volumes the platform reports,
 * wires buttons that clear the app cache, open the privacy page and start a feedback email, and
 * adjusts how preference rows are drawn. The values stored for the storage list are indexes into
 * getExternalFilesDirs, which StatusFileFinder reads back under the same key to choose where to
 * look for statuses. Row drawing is changed through a custom PreferenceGroupAdapter that clears
 * start padding on category rows and hides empty icon slots.
 */
package com.evlafen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Depth-first delete: children go before their directory, and the first failure stops the walk
     * and returns false, leaving the rest in place. Null, or a path that is neither file nor
     * directory, such as one that does not exist, gives false. E.g. a dir holding a.txt and
     * sub/b.txt loses b.txt, sub and a.txt in list() order, then the dir itself.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory == null) return false;
        if (fileOrDirectory.isDirectory()) {
            //noinspection ConstantConditions
            for (String child : fileOrDirectory.list()) {
                if(!deleteRecursive(new File(fileOrDirectory, child))) return false;
            }

            return fileOrDirectory.delete();
        }
        else if (fileOrDirectory.isFile()) return fileOrDirectory.delete();
        return false;
    }

    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            // The cache directory itself is removed too; the toast shows only when every entry
            // went, and any exception is swallowed here instead of reaching the click handler.
            if (deleteRecursive(dir)) Toast.makeText(context,"Cache Cleared!",Toast.LENGTH_SHORT).show();
        } catch (Exception ignore) {}
    }

    /**
     * Walks down the tree and sets each ViewGroup's start padding to 0, keeping top, end and
     * bottom; leaf views and groups with no children keep their padding.
     */
    private void clearPaddingRecursively(View view) {
        if (!(view instanceof ViewGroup))
            return;

        ViewGroup vg = (ViewGroup) view;
        int children = vg.getChildCount();
        for (int i = 0; i < children; ++i) {
            clearPaddingRecursively (vg.getChildAt(i));
            vg.setPaddingRelative (0, vg.getPaddingTop(), vg.getPaddingEnd(), vg.getPaddingBottom());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_preference_screen,rootKey);

        ListPreference listPreference = (ListPreference) getPreferenceManager().findPreference("storage_Preference");


        File[] storageDirs = Objects.requireNonNull(getActivity()).getExternalFilesDirs(null);
        // One volume offers only internal storage with value "0"; two offer internal "0" and
        // external "1"; null or zero volumes leave the entries from the XML in place.
        if(storageDirs!=null && storageDirs.length ==1)
        {
            CharSequence[] entries = new CharSequence[1];
            entries[0] = "Internal Storage";
            CharSequence[] entryValues = new CharSequence[1];
            entryValues[0] = "0";

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            listPreference.setEnabled(true);

        }else if(storageDirs!=null && storageDirs.length ==2)
        {
            CharSequence[] entries = new CharSequence[2];
            entries[0] = "Internal Storage";
            entries[1] = "External Storage";
            CharSequence[] entryValues = new CharSequence[2];
            entryValues[0] = "0";
            entryValues[1] = "1";

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            listPreference.setEnabled(true);
        }else if(storageDirs!=null && storageDirs.length >2)
        {
            // With more than two volumes each entry is labelled by its path and valued by its
            // array index, e.g. three volumes with index 1 null give values "0" and "2".
            ArrayList<CharSequence> entriesList = new ArrayList<>();
            ArrayList<CharSequence> entryValuesList = new ArrayList<>();

            for(int i=0;i< storageDirs.length;i++)
            {
                // An unavailable volume is null and gets no entry. The others keep their index.
                if(storageDirs[i] == null) continue;
                entriesList.add(storageDirs[i].getAbsolutePath());
                entryValuesList.add(i+"");
            }

            listPreference.setEntries(entriesList.toArray(new CharSequence[0]));
            listPreference.setEntryValues(entryValuesList.toArray(new CharSequence[0]));
            listPreference.setEnabled(true);
        }


        // Clear Cache
        Preference clearCacheButton = findPreference("clear_cache_button");

        // clearCache gets the host activity as its context; returning true marks the click as
        // handled.
        clearCacheButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearCache(getActivity());
                return true;
            }
        });


        Preference privacyButton = findPreference("privacy_policy_button");
        privacyButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // ACTION_VIEW on an http URI hands the page to whatever app handles web links.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example/p/privacy-policy.html"));
                startActivity(browserIntent);
                return true;
            }
        });

        Preference feedBackButton = findPreference("menu_send_feedback");
        feedBackButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                String[] TO = {"feedback@apps.example"};
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, while the
                // address and subject travel as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "EvlaFen: Tell us what you think !");

                // resolveActivity returns null when no app can handle the intent; then nothing
                // starts, which avoids an ActivityNotFoundException, and the click still counts as
                // handled.
                if (emailIntent.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
                return true;
            }
        });


    }
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Runs on every bind and rows are recycled, so the icon frame's visibility is set in both
        // directions rather than only hidden.
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override @SuppressLint("RestrictedApi")
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                // Category rows get their start padding cleared. Other rows show R.id.icon_frame
                // only when getIcon() is non-null, so rows without it take no icon space.
                Preference preference = getItem(position);
                if (preference instanceof PreferenceCategory)
                    clearPaddingRecursively(holder.itemView);
                else {
                    View icon = holder.itemView.findViewById(R.id.icon_frame);
                    if (icon != null)
                        icon.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                }
            }
        };
    }

}
