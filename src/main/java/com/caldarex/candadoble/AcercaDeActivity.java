/*
 * Shows an about screen with three parts: the app version read from the package manager, a release
 * date taken from a string resource, and three links that open privacy, terms and cookies pages in
 * a browser. onCreate resolves the primary system locale into a field. That locale sets the date
 * format and the language segment of the link URL, so openPrivacyPage relies on onCreate having
 * run. Each link's click listener calls openPrivacyPage with its own page path.
 */
package com.caldarex.candadoble;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import util.DateStrings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AcercaDeActivity extends AppCompatActivity {

    private TextView versionView;
    private TextView dateView;
    private TextView privacyLink;
    private TextView termsLink;
    private TextView cookiesLink;
    /**
     * Taken from the system configuration rather than the app's resources, so the date and links
     * follow the device language.
     */
    Locale locale;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu has no entries.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
    	// Treats action-bar Up like the back key, which closes this screen.
    	onBackPressed();
        return true;

    }

    void openPrivacyPage(String path) {
        String language = locale.getLanguage();
        // Spanish uses the base path with no language segment; another language, e.g. "fr",
        // inserts "/fr" before the privacidad segment.
        String lang = (language.contains("es") || language.contains("ES")) ? "" : "/" + language;
        String url = "https://portal.example/controlaccesoble" + lang + "/privacidad/" + path;

        Uri myUrl = Uri.parse(url);
        Intent viewPrivacyIntent = new Intent(Intent.ACTION_VIEW, myUrl);
        // NEW_TASK lets the browser open in its own task rather than on top of this activity.
        viewPrivacyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(viewPrivacyIntent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles ACTION_VIEW for the URL, a short toast shows the URL
            // instead of letting the exception end the activity.
            Toast.makeText(getBaseContext(), getString(com.caldarex.candadoble.ResourceIds.noBrowserFound) + myUrl.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(com.caldarex.candadoble.LayoutIds.activityAcercaDe);
        
        // getLocales exists only from API 24; older versions read the single locale field, and
        // both branches yield the primary system locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }

        PackageInfo pInfo = null;
        // Stays empty if the package lookup fails, so the label is then shown with no version
        // after it.
        String version = "";
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionView = findViewById(com.caldarex.candadoble.ViewIds.versionText);
        // Appends the version to the label text already set by the layout.
        versionView.setText(versionView.getText() + version);

        dateView = findViewById(com.caldarex.candadoble.ViewIds.dateText);

        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        // Force four-digit years and two-digit days and months
        if (formatter instanceof SimpleDateFormat) {
            SimpleDateFormat simpleFormatter = (SimpleDateFormat) formatter;
            String str = simpleFormatter.toPattern();

            // Widens each field whatever its length, e.g. pattern "M/d/yy" becomes "M/d/yyyy",
            // then "M/dd/yyyy", then "MM/dd/yyyy".
            String pFormat = str.replaceAll("y+", "yyyy").replaceAll("d+", "dd").replaceAll("M+", "MM");
            simpleFormatter.applyPattern(pFormat);
        }

        // Parses the release-date string resource with DateStrings.parseDate and formats it with
        // the widened short pattern.
        dateView.setText("" + formatter.format(DateStrings.parseDate(getResources().getString(com.caldarex.candadoble.ResourceIds.releaseDate))));

        privacyLink = findViewById(com.caldarex.candadoble.ViewIds.privacyLink);
        termsLink = findViewById(com.caldarex.candadoble.ViewIds.termsLink);
        cookiesLink = findViewById(com.caldarex.candadoble.ViewIds.cookiesLink);

        privacyLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // An empty path opens the privacy section root.
                openPrivacyPage("");
            }
        });

        termsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openPrivacyPage("terms.html");

            }
        });

        cookiesLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openPrivacyPage("cookies.html");

            }
        });

    }

}
