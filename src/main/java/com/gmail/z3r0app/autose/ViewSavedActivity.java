/*
 * Shows the saved records from the app-private file "archivio.txt" as a table. Each row has six
 * text cells, a spacer and a red delete cell, and blank filler rows pad the table to fill the
 * screen. onCreate loads both ads, reads the file into the records list with caricaDati, then
 * builds the table from that list with caricaTabella. A delete removes the record from the list,
 * rewrites the whole file from it and rebuilds the table, so records is the state that both the
 * file and the screen follow. The return button passes the clickCount extra on to MainActivity and
 * closes this screen.
 */
package com.gmail.z3r0app.autose;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ViewSavedActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each kept file line, in file order; a record's list index is also its row position and the
     * number in its delete tag, so the table must be rebuilt after any change to the list.
     */
    private ArrayList<String> records = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setContentView(R.layout.activity_view_saved);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adViewTop = findViewById(R.id.adViewTop);
        adViewTop.loadAd(adRequest);
        AdView adViewBottom = findViewById(R.id.adViewBottom);
        adViewBottom.loadAd(adRequest);
        findViewById(R.id.btnReturn).setOnClickListener(this);
        // Loading must come first because caricaTabella iterates records, which is null until
        // caricaDati replaces it.
        caricaDati();
        caricaTabella();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_saved, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is reported as handled without doing anything; any other item goes to
        // the superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null && view.getTag().toString().startsWith("#")) {
            // Delete button: the tag holds "#" followed by the record index
            int index = Integer.parseInt(view.getTag().toString().substring(1));
            // Removing shifts every later record down by one, so the tags on the rows on screen
            // would point one record too far; the caricaTabella call below rebuilds every row with
            // fresh tags.
            this.records.remove(index);
            try {
                // MODE_PRIVATE truncates the file, which is rewritten with only the remaining
                // records.
                BufferedWriter outWriter = new BufferedWriter(new OutputStreamWriter(openFileOutput("archivio.txt", Context.MODE_PRIVATE)));
                for (int i = 0; i < this.records.size(); i++) {
                    outWriter.write(this.records.get(i) + "\n");
                }
                outWriter.flush();
                outWriter.close();
            } catch (FileNotFoundException e) {
                showMsgBox(e.getMessage(), "Errore");
            } catch (IOException e) {
                showMsgBox(e.getMessage(), "Errore");
            }
            // The table is rebuilt even when writing failed, so the screen then shows the
            // in-memory list, which may no longer match the file.
            caricaTabella();
        } else if (view.getId() == R.id.btnReturn) {
            Toast.makeText(getBaseContext(), "ATTENDERE...", Toast.LENGTH_SHORT).show();
            Bundle extras = getIntent().getExtras();
            // With no extras the count starts at 0, and getInt also gives 0 when the key is
            // absent; reusing the received bundle passes any other extras on to MainActivity as
            // well.
            int clickCount = extras != null ? extras.getInt("clickCount") : 0;
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putInt("clickCount", clickCount);
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            finish();
        }
    }

    private void caricaDati() {
        this.records = new ArrayList<String>();
        // If the file does not exist yet, the empty catch below leaves records as an empty list,
        // and the table shows only filler rows; try-with-resources closes the reader on the early
        // return.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput("archivio.txt")))) {
            String texto;
            String[] dati;
            while (true) {
                texto = br.readLine();
                if (texto == null) {
                    return;
                }
                dati = texto.split(";");
                // Only lines that split into exactly seven fields are kept: "a;b;c;d;e;f;g" is
                // kept but "a;b" is skipped, and so is "a;b;c;d;e;f;", because split drops
                // trailing empty fields and leaves six.
                if (dati.length == 7) {
                    this.records.add(texto);
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            showMsgBox(e.getMessage(), "Errore");
        }
    }

    private void caricaTabella() {
        int righe = 0;
        TableLayout tableView = findViewById(R.id.tableMain);
        tableView.removeAllViews();

        // The first toggle makes the first row white, and filler rows keep alternating.
        int displayColor = Color.LTGRAY;
        int j;
        for (j = 0; j < this.records.size(); j++) {
            String[] texts = this.records.get(j).split(";");
            displayColor = displayColor == Color.WHITE ? Color.LTGRAY : Color.WHITE;
            addRowTableMain(tableView, displayColor, texts, j);
            // Counts 150 pixels per row, matching the fixed 150 cell height set in
            // addRowTableMain.
            righe += 150;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Worked example: with heightPixels 1920 the target is (1920 - 150) * 0.7 - 300 = 939;
        // with two records righe starts at 300, and five filler rows are added, ending at 1050.
        double screenHeight = dm.heightPixels - 150;
        screenHeight *= 0.7d;
        screenHeight -= 300.0d;
        // Fill the remaining screen space with empty rows
        while (righe < screenHeight) {
            displayColor = displayColor == Color.WHITE ? Color.LTGRAY : Color.WHITE;
            addRowTableMain(tableView, displayColor, null, 0);
            righe += 150;
        }
    }

    private void addRowTableMain(TableLayout tableView, int displayColor, String[] cols, int j) {
        TableRow rowView = new TableRow(this);
        rowView.setPadding(0, 0, 2, 2);
        rowView.setBackgroundColor(displayColor);
        TableRow.LayoutParams rowLayoutParam = new TableRow.LayoutParams();
        rowLayoutParam.width = TableRow.LayoutParams.MATCH_PARENT;
        rowView.setLayoutParams(rowLayoutParam);
        // Only fields 0 to 5 are shown, so the seventh field of a record is never displayed;
        // filler rows pass null cols and get empty cells of the same size.
        for (int k = 0; k < 6; k++) {
            TextView viewElement = new TextView(this);
            TableRow.LayoutParams textLayoutParam = new TableRow.LayoutParams();
            textLayoutParam.leftMargin = 1;
            textLayoutParam.rightMargin = 1;
            textLayoutParam.topMargin = 1;
            textLayoutParam.bottomMargin = 1;
            // Six cells at 0.12, the spacer at 0.06 and the delete cell at 0.2 share the row width
            // in those proportions.
            textLayoutParam.weight = 0.12f;
            textLayoutParam.height = 150;
            viewElement.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            viewElement.setLayoutParams(textLayoutParam);
            if (cols != null) {
                viewElement.setText(cols[k]);
                viewElement.setTextSize(24.0f);
                viewElement.setTypeface(null, Typeface.BOLD);
            }
            rowView.addView(viewElement);
        }
        // Blank spacer cell between the data cells and the delete cell.
        TextView viewElement = new TextView(this);
        TableRow.LayoutParams margin = new TableRow.LayoutParams();
        margin.leftMargin = 1;
        margin.rightMargin = 1;
        margin.topMargin = 1;
        margin.bottomMargin = 1;
        margin.weight = 0.06f;
        margin.height = 150;
        viewElement.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        viewElement.setLayoutParams(margin);
        viewElement.setText(" ");
        viewElement.setTextSize(24.0f);
        viewElement.setTypeface(null, Typeface.BOLD);
        rowView.addView(viewElement);

        viewElement = new TextView(this);
        TableRow.LayoutParams delButtonLayoutParam = new TableRow.LayoutParams();
        delButtonLayoutParam.leftMargin = 5;
        delButtonLayoutParam.rightMargin = 1;
        delButtonLayoutParam.topMargin = 1;
        delButtonLayoutParam.bottomMargin = 1;
        delButtonLayoutParam.weight = 0.2f;
        // MATCH_PARENT lets the red delete cell fill the full row height.
        delButtonLayoutParam.height = TableRow.LayoutParams.MATCH_PARENT;
        viewElement.setLayoutParams(delButtonLayoutParam);
        viewElement.setGravity(Gravity.CENTER);
        viewElement.setBackgroundColor(Color.RED);
        viewElement.setTextColor(Color.WHITE);
        // Filler rows still get a red cell but no tag or listener, so tapping them does nothing.
        if (cols != null) {
            viewElement.setText("X");
            viewElement.setTextSize(24.0f);
            viewElement.setTypeface(null, Typeface.BOLD);
            // A tag such as "#3" is parsed by onClick back into record index 3.
            viewElement.setTag("#" + j);
            viewElement.setOnClickListener(this);
        }
        rowView.addView(viewElement);
        tableView.addView(rowView);
    }

    private void showMsgBox(String msg, String tit) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setTitle(tit);
        // A null listener means OK only closes the dialog.
        dialog.setPositiveButton("OK", null);
        dialog.setCancelable(true);
        dialog.create().show();
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
    }
}
