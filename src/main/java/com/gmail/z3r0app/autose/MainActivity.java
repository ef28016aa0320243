/*
 * Generates a combination of six numbers between 1 and 90 from an archive of past six-number
 * draws, shows it on six buttons, and can append it to a private file. onCreate loads the archive
 * into archivio and builds the buttons with ids 100 to 105. The generate button runs
 * generaSequenza, which seeds up to four numbers from one random past draw and fills the rest at
 * random. It then loops over four verifica checks, each of which swaps out one number and refills
 * through addNumber, until a whole pass succeeds. sequenza and previsioni are fields shared by all
 * of these methods.
 */
package com.gmail.z3r0app.autose;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One row per archived draw with its six numbers; archivioLength is the row count read from
     * the file's first line.
     */
    private int[][] archivio = null;
    private int archivioLength = 0;
    /**
     * The combination being built; it is re-sorted after every change and holds exactly six
     * numbers once generaSequenza returns.
     */
    private ArrayList<Integer> sequenza = null;
    private Random random = new Random(System.nanoTime());
    /**
     * Candidate pool derived from the chosen draw; addNumber takes entries from it and removes the
     * ones it uses.
     */
    private ArrayList<Integer> previsioni = null;
    private PublisherInterstitialAd publisherInterstitialAd = null;
    /**
     * Incremented on each view-saved click and handed to ViewSavedActivity in the intent bundle.
     */
    private int clickCount;

	private ConsentForm consentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		new GdprHelper(this).initialize();

        // -2 is used when the activity starts without extras; otherwise the count passed under
        // "clickCount" is restored.
        clickCount = -2;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            clickCount = extras.getInt("clickCount");
        }
        Log.d("##DEBUG##", "[onCreate] clickCount: " + clickCount);

        publisherInterstitialAd = new PublisherInterstitialAd(this);
        publisherInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Closing the interstitial loads the next one before the saved list is opened.
        publisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
                startViewSavedActivity();
            }
        });
        loadAd();

        // Must run before any generate click, because generaSequenza and verificaOccorrenze read
        // archivio and archivioLength.
        loadArchivioEstrazioni();

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Seven slots across the screen, each with a 10 px margin: on a 1080 px display, (1080 -
        // 70) / 7 = 144 px per button, and the text size below is 144 / 3 = 48 px.
        int width = (size.x - (10 * 7)) / 7;

        LinearLayout table = findViewById(R.id.tableMain);

        for (int i = 0; i < 6; i++) {
            Button txtView = new Button(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            lp.leftMargin = 10;
            lp.rightMargin = 1;
            lp.topMargin = 20;
            lp.bottomMargin = 20;
            txtView.setLayoutParams(lp);
            txtView.setMinimumHeight(0);
            txtView.setWidth(width);
            txtView.setTypeface(null, Typeface.BOLD);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 3);
            // The ids 100 to 105 let onClick find each button again with findViewById(100 + i).
            txtView.setId(100 + i);
            Drawable background = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_textview, null);
            txtView.setBackground(background);
            table.addView(txtView);
        }

        View button = findViewById(R.id.btnGenerate);
        button.setOnClickListener(this);
        button = findViewById(R.id.btnSave);
        button.setOnClickListener(this);
        // Saving stays disabled until a combination exists, since salvaCombinazione reads all six
        // entries of sequenza.
        button.setEnabled(false);
        button = findViewById(R.id.btnViewSaved);
        button.setOnClickListener(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_consent) {
			GdprHelper gdprHelper = new GdprHelper(this);
			gdprHelper.resetConsent();
			gdprHelper.initialize();
			return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnGenerate) {

            view.setEnabled(false);

            // Each click creates its own player, which stops and releases itself when the sound
            // finishes.
            final MediaPlayer mp = MediaPlayer.create(this, R.raw.pop_cork);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();
                }
            });

            generaSequenza();

            for (int i = 0; i < sequenza.size(); i++) {
                Button txtView = findViewById(100 + i);
                txtView.setText(sequenza.get(i).toString());
            }

            view.setEnabled(true);
            findViewById(R.id.btnSave).setEnabled(true);

        } else if (id == R.id.btnSave) {
            salvaCombinazione();
            // Disabling save after writing keeps the same combination from being appended twice;
            // the next generate click enables it again.
            view.setEnabled(false);
        } else if (id == R.id.btnViewSaved) {

            clickCount++;
            Log.d("##DEBUG##", "[onClick] clickCount: " + clickCount);

			if (clickCount != -1 && clickCount > 1) {
				Log.d("##DEBUG##", "[onClick] random.nextBoolean(): " + random.nextBoolean());
			}
			startViewSavedActivity();

        }
    }

    private void loadAd() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        publisherInterstitialAd.loadAd(adRequest);
    }

    private void startViewSavedActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("clickCount", clickCount);
        Intent myIntent = new Intent(this, ViewSavedActivity.class);
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * Requires archivio to be loaded with archivioLength above 0, because Random.nextInt throws on
     * a zero bound. It leaves sequenza sorted, with six distinct numbers that passed all four
     * checks in a single pass, and previsioni holding the unused candidates.
     */
    private void generaSequenza() {
        // sceglie una riga di 6 numeri (estrazione) a caso tra tutte quelle
        // presenti nell'archivio e, per ogni numero dell'estrazione...
        int indiceSorteggiato = random.nextInt(archivioLength);
        int[] decine = new int[6];
        int[] cadenze = new int[6];

        for (int i = 0; i < 6; i++) {
            // estrae la cadenza e riduce il numero sommandone le cifre
            // fino a ottenere una sola cifra (la relativa decina).
            decine[i] = archivio[indiceSorteggiato][i];
            cadenze[i] = decine[i] % 10;
            // Example: 47 gives cadenza 7 and decina 4 + 7 = 11, then 1 + 1 = 2; 90 gives cadenza
            // 0 and decina 9.
            while (decine[i] > 9) {
                decine[i] = decine[i] % 10 + decine[i] / 10;
            }
        }

        previsioni = new ArrayList<>();

        // ...incastra le 6 singole decine con le 6 singole cadenze, ottenendo fino a 36 numeri.
        for (int i = 0; i < 6; i++) {
            int prev;
            for (int s = 0; s < 6; s++) {
                prev = decine[i] * 10 + cadenze[s];
                // A decina of 9 with a non-zero cadenza goes above 90, so only the cadenza is
                // kept: 9 and 3 make 93, which becomes 3. Zero and values already present are
                // skipped.
                if (prev > 90)
                    prev = cadenze[s];
                if (prev > 0 && !previsioni.contains(prev)) {
                    previsioni.add(prev);
                }
            }
        }

        Collections.sort(previsioni);

        sequenza = new ArrayList<>();
        ArrayList<Integer> tmpDecine = new ArrayList<>();
        ArrayList<Integer> tmpCadenze = new ArrayList<>();
        // Walking the candidates in ascending order, a number is taken only if both its tens digit
        // (tmp / 10, not the reduced decina) and its last digit are still unused, up to four
        // numbers.
        for (int i = 0; i < previsioni.size(); i++) {
            int tmp = previsioni.get(i);
            // verifica su: decina, cadenza e numero
            if (!sequenza.contains(tmp) && !tmpDecine.contains(tmp / 10) && !tmpCadenze.contains(tmp % 10)) {
                sequenza.add(tmp);
                tmpDecine.add(tmp / 10);
                tmpCadenze.add(tmp % 10);
            }
            if (sequenza.size() == 4)
                break;
        }

        // rimuove i numeri inseriti nella sequenza da quelli nella previsione.
        for (int i = 0; i < sequenza.size(); i++)
            if (previsioni.contains(sequenza.get(i)))
                previsioni.remove(sequenza.get(i));

        // si prosegue con la combinazione casuale...
        while (sequenza.size() < 6) {
            // Random fill from 1 to 90 under the same rule of distinct tens digits and distinct
            // last digits. Ten tens values (0 to 9, with 90 counted as 9) and ten last digits
            // leave room for six numbers, so six can always be reached.
            int tmp = random.nextInt(90) + 1;
            // verifica su: decina, cadenza e numero
            if (!sequenza.contains(tmp) && !tmpDecine.contains(tmp / 10) && !tmpCadenze.contains(tmp % 10)) {
                sequenza.add(tmp);
                tmpDecine.add(tmp / 10);
                tmpCadenze.add(tmp % 10);
            }
        }
        Collections.sort(sequenza);

        // loop di controllo...
        boolean sequenzaOk = false;
        // Each failing check has already replaced one number and re-sorted, so the chain restarts
        // from verificaDecine until all four checks pass in the same pass. The limits are at most
        // 2 numbers per tens digit, at most 2 per last digit, no gap value more than twice with a
        // span of at least 10, and the archive rule with threshold 14.
        while (!sequenzaOk) {
            sequenzaOk = verificaDecine(2);
            if (sequenzaOk)
                sequenzaOk = verificaCadenze(2);
            if (sequenzaOk)
                sequenzaOk = verificaDistanze(2);
            if (sequenzaOk)
                sequenzaOk = verificaOccorrenze(14);
        }
    }

    private void loadArchivioEstrazioni() {
        String strLine;
        try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.superenalotto)))) {

            int i = 0;
            while ((strLine = inputReader.readLine()) != null) {
                if (i == 0) { // linea 0
                    // dimensione della matrice
                    archivioLength = Integer.parseInt(strLine);
                    archivio = new int[archivioLength][6];
                } else if (i > 1) { // linee successive

                    // separa i valori dalla stringa utilizzando
                    // il delimitatore all'interno del testo ";"
                    String[] dati = strLine.split(";");
                    // scorre la riga della matrice con il singolo archivio
                    for (int c = 0; c < 6; c++) {
                        // per ogni numero nella riga
                        archivio[i - 2][c] = Integer.parseInt(dati[c + 2]);
                    }

                }
                i += 1;
            }

        } catch (IOException e) {

        }
    }

    /**
     * Appends one line of the form n1;n2;n3;n4;n5;n6;dd/MM/yyyy to archivio.txt in app-private
     * storage. Write errors open a dialog showing the exception message.
     */
    private void salvaCombinazione() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
        String line = "";

        for (int i = 0; i < 6; i++)
            line += String.valueOf(sequenza.get(i)) + ";";

        line = line + formatter.format(new Date(System.currentTimeMillis()));

        try {
            // open file in append mode. If file doesn't exist,
            // will be auto-created.
            BufferedWriter outWriter = new BufferedWriter(new OutputStreamWriter(
                    openFileOutput("archivio.txt", Context.MODE_APPEND)));
            // write the line to file.
            outWriter.write(line + "\n");
            // flush the stream.
            outWriter.flush();
            // close the stream.
            outWriter.close();
        } catch (FileNotFoundException e) {
            showMsgBox(e.getMessage(), "Errore");
        } catch (IOException e) {
            showMsgBox(e.getMessage(), "Errore");
        }

    }

    /**
     * Shows a cancelable dialog whose single OK button only dismisses it.
     */
    private void showMsgBox(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);
        builder.create().show();

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Makes up to previsioni.size() random picks from the pool; the first pick not already in
     * sequenza is moved into it, and remove(int) drops it from the pool by index. If no pick
     * succeeds, or the pool is empty, one random value from 1 to 90 is added only when it is new.
     * A call can therefore add nothing, which is why callers repeat it until six numbers are
     * present. The tens and last-digit rules are not applied here; the verifica loop checks them
     * again.
     */
    private void addNumber() {
        boolean esci = false;

        for (int i = 0; i < previsioni.size(); i++) {
            int tmp = random.nextInt(previsioni.size());
            if (!sequenza.contains(previsioni.get(tmp))) {
                sequenza.add(previsioni.get(tmp));
                previsioni.remove(tmp);
                esci = true;
                break;
            }
        }

        if (!esci) {
            int tmp = random.nextInt(90) + 1;
            if (!sequenza.contains(tmp))
                sequenza.add(tmp);
        }
    }

    /**
     * Gaps are taken between neighbours of the sorted six numbers, giving five gaps, each below
     * 90, and totalDist equals the largest number minus the smallest.
     */
    private boolean verificaDistanze(int soglia) {
        int maxdist = 0;
        int[] dist = new int[90]; // contiene le occorrenze per ciascuna distanza
        int[] singledist = new int[5]; // singole distanze nella sequenza.
        int totalDist = 0;

        for (int s = 0; s < sequenza.size() - 1; s++) {
            int d = sequenza.get(s + 1) - sequenza.get(s);
            dist[d]++;
            totalDist += d;
            singledist[s] = d;
        }

        boolean sequenzaOk = true;

        // una sequenza troppo compatta (distanza totale sotto 10) viene scartata
        if (totalDist >= 10) {
            for (int t = 0; t < 90; t++) {
                if (dist[t] > soglia) {
                    maxdist = dist[t];
                    sequenzaOk = false;
                    break;
                }
            }
        } else {
            sequenzaOk = false;
        }

        // For 10, 20, 30, 40, 50, 60 the gap 10 occurs five times, which is more than 2, so the
        // number opening the first such gap, 10, is removed. When the span is under 10, maxdist
        // stays 0, no gap count matches it, and index 0 (the smallest number) is removed.
        if (!sequenzaOk) {
            int eliminaDist = 0;
            for (int i = 0; i < 5; i++) {
                if (dist[singledist[i]] == maxdist) {
                    eliminaDist = i;
                    break;
                }
            }
            sequenza.remove(eliminaDist);
            while (sequenza.size() < 6) {
                addNumber();
            }
            Collections.sort(sequenza);
        }

        return sequenzaOk;
    }

    /**
     * Counts numbers per tens digit, with 90 grouped alongside 91 to 99, and stops at the first
     * digit whose count passes soglia. Because sequenza is sorted, the smallest number with that
     * digit is removed. With a threshold of 2, 31, 35 and 38 raise the count for 3 to 3, so 31 is
     * removed, addNumber refills to six, and the list is re-sorted.
     */
    private boolean verificaDecine(int soglia) {
        boolean sequenzaOk = true;
        int[] occ = new int[10];
        int maxDec = -1;

        for (int s = 0; s < 6; s++) {
            occ[sequenza.get(s) / 10]++;
            if (occ[sequenza.get(s) / 10] > soglia) {
                sequenzaOk = false;
                maxDec = sequenza.get(s) / 10;
                break;
            }
        }

        if (!sequenzaOk) {
            int eliminaDec = 0;
            for (int i = 0; i < 6; i++) {
                if (sequenza.get(i) / 10 == maxDec) {
                    eliminaDec = i;
                    break;
                }
            }
            sequenza.remove(eliminaDec);
            while (sequenza.size() < 6) {
                addNumber();
            }
            Collections.sort(sequenza);
        }

        return sequenzaOk;
    }

    /**
     * Same scheme applied to the last digit: with 7, 17 and 27 the count for 7 reaches 3, so 7,
     * the first in sorted order, is replaced.
     */
    private boolean verificaCadenze(int soglia) {
        boolean sequenzaOk = true;
        int[] occ = new int[10];
        int maxCad = -1;

        for (int s = 0; s < 6; s++) {
            occ[sequenza.get(s) % 10]++;
            if (occ[sequenza.get(s) % 10] > soglia) {
                sequenzaOk = false;
                maxCad = sequenza.get(s) % 10;
                break;
            }
        }

        if (!sequenzaOk) {
            int eliminaCad = 0;
            for (int i = 0; i < 6; i++) {
                if ((sequenza.get(i) % 10) == maxCad) {
                    eliminaCad = i;
                    break;
                }
            }
            sequenza.remove(eliminaCad);
            while (sequenza.size() < 6) {
                addNumber();
            }
            Collections.sort(sequenza);
        }

        return sequenzaOk;
    }

    /**
     * Compares the combination with every archived draw, using 91-slot flag arrays indexed
     * directly by number.
     */
    private boolean verificaOccorrenze(int soglia) {
        boolean sequenzaOk = true;

        boolean[] numSequenza = new boolean[91];
        for (int i = 0; i < 6; i++)
            numSequenza[sequenza.get(i)] = true;

        int ripetizioni = 0;
        int countInSequenza = 0;
        int numeroInEstrazione = 0;

        // scorre le righe dell'archivio
        for (int r = 0; r < archivioLength; r++) {

            // crea un array temporaneo booleano
            boolean[] numEstrazioni = new boolean[91];

            // per ogni numero presente nella riga
            for (int i = 0; i < 6; i++) {
                // assegna il numero a true nell'array temporaneo
                numEstrazioni[archivio[r][i]] = true;
            }

            // riporta i risultati trovati dal confronto dell'array booleano (estrazioni) con
            // la sequenza (90 numeri-colonne)
            for (int c = 0; c <= 90; c++) {
                // se trova lo stesso numero nella sequenza conta una ripetizione e conserva il
                // numero in un valore separato
                if (numEstrazioni[c] && numSequenza[c]) {
                    countInSequenza++;
                    // c rises from 0 to 90, so this keeps the largest shared number of the current
                    // draw, which is the number removed on failure.
                    numeroInEstrazione = c;
                }
            }

            // A draw sharing four or more numbers fails at once. Draws sharing exactly three are
            // counted, and with soglia 14 the fifteenth such draw fails. Because of
            // short-circuiting, the ++ runs only when the count is exactly 3.
            if (countInSequenza > 3 || (countInSequenza == 3 && ++ripetizioni > soglia)) {
                sequenzaOk = false;
                break;
            }

            countInSequenza = 0;

        }

        if (!sequenzaOk) {
            int eliminaNum = 0;
            for (int i = 0; i < 6; i++) {
                if (sequenza.get(i) == numeroInEstrazione) {
                    eliminaNum = i;
                    break;
                }
            }
            sequenza.remove(eliminaNum);
            while (sequenza.size() < 6) {
                addNumber();
            }
            Collections.sort(sequenza);
        }

        return sequenzaOk;
    }
}
