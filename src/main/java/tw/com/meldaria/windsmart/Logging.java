/*
 * Builds periodic wind log rows from the sample buffers held in MainActivity and writes them
 * either to a text file in the public Documents folder or to an in-memory string that is uploaded
 * to Dropbox. prvic records the stored preferences and the date once, and vsakoSekundo runs each
 * second after it. On each call vsakoSekundo compares fresh preferences and the date with that
 * record, picks a new file name when they differ, and calls zapisVrstice on 10 s, 1 min or 10 min
 * boundaries and liveData on every tenth second. The current file name, the pending Dropbox text,
 * the new-file flag and the buffer of failed local writes are static fields shared by all these
 * steps.
 */
package tw.com.meldaria.windsmart;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Logging {

    /**
     * Name of the preferences file that every read in this class opens.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * Set true whenever a new file name is chosen; the Dropbox branch of zapisLog clears it after
     * adding the header, so each file's text gets exactly one header.
     */
    public static boolean novaDatoteka;
    /**
     * Whole text of the current Dropbox file; each upload sends all of it, and it is emptied
     * whenever a new file name is chosen.
     */
    public static String dropboxZapisi="";
    private boolean LogON;
    private boolean cloudLive;
    /**
     * Each stara_ field holds the value seen on the previous tick and each nova_ field the value
     * read on this tick; vsakoSekundo compares the pairs to detect a settings change.
     */
    private byte stara_SP_unit;
    private byte nova_SP_unit;
    private byte stara_T_unit;
    private byte nova_T_unit;
    private byte stara_LogDest;
    private byte nova_LogDest;
    private byte stara_LogInt;
    private byte nova_LogInt;
    private short stara_WS_add;
    private short nova_WS_add;
    private short stara_WD_add;
    private short nova_WD_add;
    private boolean stara_vrsta_senzorja;
    private boolean nova_vrsta_senzorja;
    /**
     * Day and month from the previous tick, compared with the current ones to detect a date
     * rollover.
     */
    private byte star_dan;
    private byte nov_dan;
    private byte star_mesec;
    private byte nov_mesec;
    /**
     * Filled by pridobiEnote and read only by glava when building the header.
     */
    static byte loggingInterval;
    static byte enotaHitrost;
    static byte enotaTemp;
    /**
     * Bare file name with no directory, used both for the local file under Documents and as the
     * Dropbox path.
     */
    static String potDatoteka="";
    /**
     * Rows whose local write threw IOException; they are written ahead of the next row that
     * succeeds and then cleared.
     */
    static String zapisBuffer="";
    /**
     * These static strings are set only by hitrostSmerTemperatura and read by liveData;
     * zapisVrstice uses local variables with the same names instead.
     */
    static String averSp_s;
    static String maxSp_s;
    static String temp_s;
    static String dir_s;

    /**
     * Must run before vsakoSekundo so the stara_ fields and the stored day and month hold real
     * values; otherwise the first tick compares against field defaults of zero.
     */
    public void prvic(Context context) { // ob vstopi v aplikacijo

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Defaults here match those in vsakoSekundo, so a missing key never looks like a change.
        stara_SP_unit = (byte) settings.getInt("SP_unit", 0);
        stara_T_unit = (byte) settings.getInt("T_unit", 0);
        stara_LogDest = (byte) settings.getInt("LogDest", 0);
        stara_LogInt = (byte) settings.getInt("LogInt", 0);
        stara_WS_add = (short) settings.getInt("WS_add", 0);
        stara_WD_add = (short) settings.getInt("WD_add", 0);
        stara_vrsta_senzorja = settings.getBoolean("vrsta_senzorja", false);

        star_dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        star_mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);

        // Gives a name such as "WS5_dd_mm_yyyy_hh_mm_ss.txt" when only WS_add is set to 5.
        potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
        dropboxZapisi = "";
        novaDatoteka=true;
        LogON = settings.getBoolean("LogON", false);

    }

    /**
     * Expects about one call per second: a row is written only when a call lands on a matching
     * second, so a missed second skips that row.
     */
    public void vsakoSekundo(Context context) {  // vsako sekundo
        byte min;
        byte sek;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Read separately from nova_LogInt, but from the same key; it selects which write trigger
        // below applies.
        byte nastavljen_interval_logiranja = (byte) settings.getInt("LogInt", 0);

        nova_SP_unit = (byte) settings.getInt("SP_unit", 0);
        nova_T_unit = (byte) settings.getInt("T_unit", 0);
        nova_LogDest = (byte) settings.getInt("LogDest", 0);
        nova_LogInt = (byte) settings.getInt("LogInt", 0);
        nova_WS_add = (short) settings.getInt("WS_add", 0);
        nova_WD_add = (short) settings.getInt("WD_add", 0);
        nova_vrsta_senzorja = settings.getBoolean("vrsta_senzorja", false);
        LogON = settings.getBoolean("LogON", false);

        // A change of units, destination or interval starts a new timestamped file, so one file
        // never mixes settings in its header.
        if (stara_SP_unit != nova_SP_unit || stara_T_unit != nova_T_unit || stara_LogDest != nova_LogDest || stara_LogInt != nova_LogInt) {
            potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
            dropboxZapisi = "";
            novaDatoteka=true;

        }

        // A change of sensor type or address also starts a new file, because predpona builds the
        // name prefix from these values.
        if (nova_vrsta_senzorja != stara_vrsta_senzorja || nova_WS_add != stara_WS_add || nova_WD_add != stara_WD_add) {
            potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
            dropboxZapisi = "";
            novaDatoteka=true;

        }



        // Copied only after both checks, so the next tick compares against this tick's values.
        stara_SP_unit = nova_SP_unit;
        stara_T_unit = nova_T_unit;
        stara_LogDest = nova_LogDest;
        stara_LogInt = nova_LogInt;
        stara_vrsta_senzorja = nova_vrsta_senzorja;
        stara_WS_add = nova_WS_add;
        stara_WD_add = nova_WD_add;

        nov_dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        nov_mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);
        // Interval 0 rolls over daily and intervals 1 and 2 monthly; any other code never rolls
        // over by date.
        if (nova_LogInt==0) { //novo ime datoteke ob spremembi dneva, če je interval 10s
            if (nov_dan != star_dan) imeNoveDatoteke(context);
        } else if (nova_LogInt==1 || nova_LogInt==2) { //novo ime datoteke ob spremembi meseca, če je interval 1min ali 10min
            if (nov_mesec != star_mesec) imeNoveDatoteke(context);
        }
        // Updated on every tick whatever the interval, so switching intervals later does not see a
        // stale day or month.
        star_dan = nov_dan;
        star_mesec = nov_mesec;


        min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
        sek = (byte) Calendar.getInstance().get(Calendar.SECOND);
        cloudLive = settings.getBoolean("cloudLive", false);
        // Live upload every tenth second while enabled and Dropbox is linked, whether or not
        // logging is on.
        if (cloudLive && sek % 10 == 0 && DropboxClient.isLinked() ) liveData(context);

        // The casInt argument is the number of trailing buffer slots averaged: 5 for interval 0,
        // 30 for interval 1, 300 for interval 2.
        if (LogON && (sek % 10 == 0) && nastavljen_interval_logiranja==0 ) zapisVrstice(context, 5);
        if (LogON && (sek % 60 == 0) && nastavljen_interval_logiranja==1 ) zapisVrstice(context, 30);
        // Interval 2 writes only at second 0 of minutes divisible by ten, such as hh:20:00.
        if (LogON && (sek % 60 == 0) && (min % 10 == 0) && nastavljen_interval_logiranja==2 ) zapisVrstice(context, 300);


    }

    /**
     * Returns day, month and year joined by LDS, then completeDT, then hour, minute and second
     * joined by LTS, each padded to two digits; datumUra("/", ", ", ":") gives "dd/mm/yyyy,
     * hh:mm:ss".
     */
    private static String datumUra(String LDS, String completeDT, String LTS) {
        int leto = Calendar.getInstance().get(Calendar.YEAR);
        byte mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);
        byte dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        byte ura = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        byte min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
        byte sek = (byte) Calendar.getInstance().get(Calendar.SECOND);

        String leto_s;
        String mesec_s;
        String dan_s;
        String ura_s;
        String min_s;
        String sek_s;
        String LocalDateStamp;
        String LocalTimeStamp;
        String LocalftpDirStamp;

        leto_s = String.valueOf(leto);
        // Calendar.MONTH counts from zero, so one is added before padding: 8 becomes "09".
        if (mesec + 1 < 10) {
            mesec_s = "0" + String.valueOf(mesec + 1);
        } else mesec_s = String.valueOf(mesec + 1);


        if (dan < 10) {
            dan_s = "0" + String.valueOf(dan);
        } else dan_s = String.valueOf(dan);
        if (ura < 10) {
            ura_s = "0" + String.valueOf(ura);
        } else ura_s = String.valueOf(ura);

        if (min < 10) {
            min_s = "0" + String.valueOf(min);
        } else min_s = String.valueOf(min);
        if (sek < 10) {
            sek_s = "0" + String.valueOf(sek);
        } else sek_s = String.valueOf(sek);

        LocalDateStamp = dan_s + LDS + mesec_s + LDS + leto_s;
        LocalTimeStamp = ura_s + LTS + min_s + LTS + sek_s;

        LocalftpDirStamp = LocalDateStamp + completeDT + LocalTimeStamp;
        return LocalftpDirStamp;
    }

    /**
     * Copies interval and unit codes into the static fields that glava switches on.
     */
    private static void pridobiEnote(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loggingInterval = (byte) settings.getInt("LogInt", 0);
        enotaHitrost = (byte) settings.getInt("SP_unit", 0);
        enotaTemp = (byte) settings.getInt("T_unit", 0);

    }



    /**
     * Averages the trailing casInt slots of each MainActivity buffer, converts units, formats one
     * comma-separated row and passes it to zapisLog; it writes nothing when no sensor address is
     * set.
     */
    private static void zapisVrstice(Context context, int casInt) {
        int StartPoint=0;
        double averSpeed = 0;
        double peakSpeed = -1;
        double averTemp;
        double stevec = 0;
        String gravity_vrstica;
        String averSp_s;
        String maxSp_s;
        String temp_s;
        String dir_s;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        byte SP_unit = (byte) settings.getInt("SP_unit", 0);
        byte T_unit = (byte) settings.getInt("T_unit", 0);

        short WS_add = (short) settings.getInt("WS_add", 0);
        short WD_add = (short) settings.getInt("WD_add", 0);
        boolean vrsta_senzorja = settings.getBoolean("vrsta_senzorja", false);

        // With the sensor type flag set, WS_add must be positive; without it, either address may
        // be. hitrostSmerTemperatura uses the same test.
        if (vrsta_senzorja && WS_add > 0  || !vrsta_senzorja && (WS_add > 0 || WD_add > 0)) {  //vsaj toliko senzorjev nastavljenih
            // With casInt 30 the window is slots 270 to 299 inclusive, 30 slots, so the buffers
            // need at least 300 entries.
            StartPoint = 300-casInt;
            // A value of 10000 marks a slot with no sample; it is left out of both the sum and the
            // count.
            for (int i = StartPoint; i <= 299; i++) if (MainActivity.averSpeedLogBuff[i]!= 10000) {
                averSpeed = averSpeed + MainActivity.averSpeedLogBuff[i];
                stevec = stevec + 1;
            }
            // If every slot is 10000 the count stays 0 and 0/0 gives NaN; NaN >= 0 is false, so
            // the speed is later printed as "n/a".
            averSpeed = averSpeed / stevec;
            for (int i = StartPoint; i <= 299; i++) {
                // peakSpeed starts at -1, so a window with no valid sample stays negative and
                // prints "n/a".
                if (MainActivity.peakSpeedLogBuff[i] != 10000 && MainActivity.peakSpeedLogBuff[i] > peakSpeed) peakSpeed = MainActivity.peakSpeedLogBuff[i];
            }
            // stevec is reused as the index just after the first valid direction; if none is valid
            // it stays 299, slot 299 is then 10000 too, and averAngle stays -1.
            stevec = 299;
            int averAngle = -1;
            for (int i = StartPoint; i <= 299; i++) if (MainActivity.dirLogBuff[i] != 10000) {
                averAngle = MainActivity.dirLogBuff[i];
                stevec = i + 1;
                break;
            }
            // Each later valid direction is folded into the running result through
            // MainActivity.povpSmer, one pair at a time.
            for (int i = ((int) stevec); i <= 299; i++)
                if (MainActivity.dirLogBuff[i] != 10000) averAngle = MainActivity.povpSmer(averAngle, MainActivity.dirLogBuff[i]);
            averAngle = (short) averAngle;
            // One subtraction wraps values above 359, so 365 becomes 5.
            if (averAngle > 359) averAngle = averAngle - 360;
            stevec = 0;
            averTemp = 0;
            for (int i = StartPoint; i <= 299; i++) if (MainActivity.tempLogBuff[i] != 10000) {
                averTemp = averTemp + MainActivity.tempLogBuff[i];
                stevec = stevec + 1;}
            // Gives NaN when no slot has a temperature, which the isNaN check below turns into
            // "n/a".
            averTemp = averTemp / stevec;

            // Code 0 keeps the raw values; 1, 2 and 3 multiply by 3.6, 1.94 and 2.24 to match the
            // km/h, kt and mph labels in glava, so 5.0 becomes 18.0 km/h.
            switch (SP_unit) {
                case 1: {
                    averSpeed = (float) (averSpeed * 3.6);
                    peakSpeed = (float) (peakSpeed * 3.6);
                    break;
                }
                case 2: {
                    averSpeed = (float) (averSpeed * 1.94);
                    peakSpeed = (float) (peakSpeed * 1.94);
                    break;
                }
                case 3: {
                    averSpeed = (float) (averSpeed * 2.24);
                    peakSpeed = (float) (peakSpeed * 2.24);
                    break;
                }
            }
            // Celsius to Fahrenheit: 20 becomes 68.
            if (T_unit ==1)averTemp=averTemp*1.8+32;
            // String.format uses the default locale, so a decimal comma is turned into a dot to
            // keep commas only as field separators.
            if (averSpeed>=0) averSp_s =String.format("%.1f",averSpeed).replace(",", ".");
            else averSp_s ="n/a";
            if (peakSpeed>=0) maxSp_s = String.format("%.1f",peakSpeed).replace(",", ".");
            else maxSp_s = "n/a";
            if (!Double.isNaN(averTemp)) temp_s = String.format("%.1f",averTemp).replace(",", ".");
            else temp_s = "n/a";

            if (averAngle>=0) dir_s =String.valueOf(averAngle);
            else dir_s = "n/a";
            // An average speed of exactly 0 replaces any angle with "nW".
            if (averSpeed==0) dir_s="nW";

            // The field order matches the column line that glava writes, and rows end with CRLF
            // like the header.
            gravity_vrstica =datumUra("/", ", ", ":") + ", " + averSp_s + ", " + maxSp_s + ", " + temp_s + ", " + dir_s + "\r\n";


            zapisLog(context, gravity_vrstica);
        }
    }

    /**
     * Builds the file header from two string resources, the interval label, the unit labels and
     * the column line; an unknown code keeps the initial value of its variable.
     */
    private static String glava(Context context) {

        pridobiEnote(context);

        String log_interval="10s";
        String hitrost="m7s";
        String temp="°C";

        switch (loggingInterval) { //0:10s, 1:1min, 2;10min

            case 0:
                log_interval="10s";
                break;
            case 1:
                log_interval="1min";
                break;
            case 2:
                log_interval="10min";
                break;
        }

        switch (enotaHitrost) { // 0:m/s, 1:km/h, 2:kt, 3:mph
            case 0:
                hitrost="m/s";
                break;
            case 1:
                hitrost="km/h";
                break;
            case 2:
                hitrost="kt";
                break;
            case 3:
                hitrost="mph";
                break;
        }

        switch (enotaTemp) { // 0:°C, 1:°F
            case 0:
                temp="°C";
                break;
            case 1:
                temp="°F";
                break;
        }

        return context.getResources().getString(R.string.log_head)+ context.getResources().getString(R.string.log_head_int)+ log_interval+"\r\nWS ["+ hitrost+ "], WSt [" + temp+ "], WD [deg]\r\ndd/mm/yyyy, hh:mm:ss, WS, WSm, WSt, WD\r\n" ;
    }

    /**
     * Sensor type flag with WS_add 5 gives "WSD5"; otherwise WS_add 5 and WD_add 7 give "WS5WD7",
     * only WS gives "WS5", only WD gives "WD7", and neither gives an empty prefix, so the name
     * starts with "_".
     */
    private static String predpona(Context context) { // predpona imena datoteke
        String ImeDat="";

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        short WS_add = (short) settings.getInt("WS_add", 0);
        short WD_add = (short) settings.getInt("WD_add", 0);
        boolean vrsta_senzorja = settings.getBoolean("vrsta_senzorja", false);

        if (vrsta_senzorja   && (WS_add>0)) {
            ImeDat = "WSD" + String.valueOf(WS_add) ;
        }
        else if ((WS_add > 0) && (WD_add > 0)) {
            ImeDat = "WS" + String.valueOf(WS_add) + "WD" + String.valueOf(WD_add) ;
        }
        else if ((WS_add>0) && (WD_add<=0)) {
            ImeDat = "WS" + String.valueOf(WS_add) ;
        }
        else if ((WS_add<=0) && (WD_add>0)){
            ImeDat = "WD" + String.valueOf(WD_add) ;
        }

        return ImeDat;

    }

    /**
     * Names the file by date with a fixed "_00_00" tail, such as "WS5_dd_mm_yyyy_00_00.txt", and
     * resets the Dropbox text so the next row starts a new file with a header.
     */
    public void imeNoveDatoteke(Context context) {
        int leto = Calendar.getInstance().get(Calendar.YEAR);
        byte mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);
        byte dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String leto_s;
        String mesec_s;
        String dan_s;
        leto_s = String.valueOf(leto);
        if (mesec + 1 < 10) {
            mesec_s = "0" + String.valueOf(mesec + 1);
        } else mesec_s = String.valueOf(mesec + 1);
        if (dan < 10) {
            dan_s = "0" + String.valueOf(dan);
        } else dan_s = String.valueOf(dan);

        potDatoteka = predpona(context) + "_" + dan_s + "_" + mesec_s + "_" + leto_s + "_00_00" +".txt";
        dropboxZapisi="";
        novaDatoteka=true;

    }

    /**
     * LogDest 0 writes to the local file and 1 to the Dropbox text; any other code drops the row.
     */
    private static void zapisLog(Context context, String ss) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        byte LogDest = (byte) settings.getInt("LogDest", 0);

        switch (LogDest) {
            case 0:
                String state = Environment.getExternalStorageState();

                // When external storage is not mounted the row is dropped; only an IOException
                // keeps it in zapisBuffer.
                if (Environment.MEDIA_MOUNTED.equals(state)) {

                    try {
                        File root = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS);

                        File dir = new File(root + "/Wind Smart");
                        dir.mkdirs();
                        File file = new File(dir, potDatoteka);
                        // The path is handed to the media scanner before the write below.
                        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);


                        // On the first write to a name, the name is replaced with a fresh full
                        // timestamp, so the name from prvic or imeNoveDatoteke is used only for
                        // this existence test.
                        if (!file.exists()) { // je prvič, ko ustvarjam datoteko
                            potDatoteka= predpona(context) + "_" + datumUra("_", "_", "_") + ".txt"; //nastavim celotno ime datoteke

                            file = new File(dir, potDatoteka);


                            // Opened in append mode; the header goes first, then any buffered rows
                            // and the new row.
                            FileOutputStream f = new FileOutputStream(file, true);
                            OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
                            myOutWriter.write(glava(context) );
                            // Buffered rows come before the new row, so they keep their original
                            // order.
                            myOutWriter.write(zapisBuffer + ss);
                            myOutWriter.flush();
                            myOutWriter.close();
                            zapisBuffer = "";
                        } else {
                            FileOutputStream f = new FileOutputStream(file, true);
                            OutputStreamWriter myOutWriter = new OutputStreamWriter(f);

                            myOutWriter.write(zapisBuffer + ss);
                            myOutWriter.flush();
                            myOutWriter.close();
                            zapisBuffer = "";
                        }

                    } catch (IOException e) {
                        // The row is kept and retried ahead of the next write; the file name stays
                        // as it was.
                        zapisBuffer = zapisBuffer + ss;

                    }
                }


                break;
            case 1:  //dropbox
                // The first row after a new file is chosen gets a fresh timestamped name and a
                // header; later rows are only appended.
                if (novaDatoteka) {
                    novaDatoteka=false;
                    potDatoteka = predpona(context)  + "_" + datumUra("_", "_", "_") + ".txt";
                    dropboxZapisi = dropboxZapisi + glava(context);
                    dropboxZapisi = dropboxZapisi + ss;
                } else {
                    novaDatoteka=false;
                    dropboxZapisi = dropboxZapisi + ss;
                }

                // When Dropbox is not linked the text keeps growing in dropboxZapisi until a later
                // upload.
                if (DropboxClient.isLinked()) zapisiVdropbox(context);
                break;
        } // switch LogDest
    }

    /**
     * CloudSyncInt 0 uploads after every row, 1 only when the call falls on minute 0 and second 0,
     * and 2 only at 00:00:00 and 12:00:00; these times can match because rows are written at
     * second 0 with every interval.
     */
    static void zapisiVdropbox(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        byte int_cloudSync = (byte) settings.getInt("CloudSyncInt", 0);
        int min;
        int sek;
        int ura;
        switch (int_cloudSync) {
            case 0:
                zapisvDatotekoDropbox(context);
                break;
            case 1:
                min = Calendar.getInstance().get(Calendar.MINUTE);
                sek = Calendar.getInstance().get(Calendar.SECOND);
                if (min == 0 && sek == 0) zapisvDatotekoDropbox(context);
                break;
            case 2:
                min = Calendar.getInstance().get(Calendar.MINUTE);
                sek = Calendar.getInstance().get(Calendar.SECOND);
                ura = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (min == 0 && sek == 0 && (ura == 0 || ura == 12)) zapisvDatotekoDropbox(context);
                break;
        }
    }
    /**
     * Uploads the whole accumulated text under "/" plus the current file name through UploadFile.
     */
    static  void zapisvDatotekoDropbox (Context context) {
        if (potDatoteka!="") {
            new UploadFile(context, DropboxClient.getClient(MainActivity.ACCESS_TOKEN), "/" + potDatoteka, ".txt", dropboxZapisi).execute();
        }
    }
    /**
     * Builds a short "var t=...,y=...,..." line and uploads it as "/livedata"; it reads the stara_
     * fields, which vsakoSekundo has already updated for this tick.
     */
    private  void liveData(Context context) {
        int vrsta_podatkov;
        String casLive;
        String vrednostiZpredpono;
        String vrednostiIzorig;
        String batLive;

        casLive=datumUra("/",",",":");
        // Type 3 for the sensor type flag, 2 when both addresses are set, 0 for WS only and 1
        // otherwise.
        if (stara_vrsta_senzorja) vrsta_podatkov=3;
        else if (stara_WS_add>0 && stara_WD_add>0 ) vrsta_podatkov=2;
        else if (stara_WS_add>0) vrsta_podatkov=0;
        else vrsta_podatkov=1;

        // With both addresses the a and l fields hold pairs such as "5:7" and "0:1", the second
        // giving the low-battery flags as 1 or 0.
        if (stara_WS_add>0 && stara_WD_add>0 && !stara_vrsta_senzorja) {
            vrednostiZpredpono = String.valueOf(stara_WS_add) + ":" + String.valueOf(stara_WD_add);
            batLive = String.valueOf(MainActivity.WS_lowbatt ? 1 : 0)  +  ":" + String.valueOf(MainActivity.WD_lowbatt ? 1 : 0);
        }
        else if (stara_WS_add>0)  {
            vrednostiZpredpono = String.valueOf(stara_WS_add);
            batLive = String.valueOf(MainActivity.WS_lowbatt ? 1 : 0);
        }
        else {
            vrednostiZpredpono = String.valueOf(stara_WD_add);
            batLive = String.valueOf(MainActivity.WD_lowbatt ? 1 : 0);
        }

        // Refreshes the static averSp_s, maxSp_s, temp_s and dir_s read just below.
        hitrostSmerTemperatura(context);

        // The values here are in raw buffer units; no unit conversion is applied, unlike in
        // zapisVrstice.
        vrednostiIzorig="var t=\""+ casLive
                +"\",y=\""+ String.valueOf(vrsta_podatkov)
                +"\",a=\""+ vrednostiZpredpono
                +"\",l=\""+ batLive
                +"\",g=\""+ averSp_s
                +"\",m=\""+ maxSp_s
                +"\",p=\""+ temp_s
                +"\",d=\""+ dir_s
                +"\"";

     if ((vrednostiIzorig.length()>0)) {
            new UploadFile(context,DropboxClient.getClient(MainActivity.ACCESS_TOKEN),"/" + "livedata" ,"", vrednostiIzorig).execute();
       }
    }

    /**
     * Does the same averaging as zapisVrstice over the last five slots, without unit conversion,
     * and stores the results in the static strings for liveData.
     */
    private static void hitrostSmerTemperatura(Context context) {
        int StartPoint=0;
        double averSpeed = 0;
        double peakSpeed = -1;
        double averTemp;
        double stevec = 0;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        short WS_add = (short) settings.getInt("WS_add", 0);
        short WD_add = (short) settings.getInt("WD_add", 0);
        boolean vrsta_senzorja = settings.getBoolean("vrsta_senzorja", false);

        if (vrsta_senzorja && WS_add > 0  || !vrsta_senzorja && (WS_add > 0 || WD_add > 0)) {  //vsaj toliko senzorjev nastavljenih
            // Fixed window of slots 295 to 299, the same span as the 10 s interval.
            StartPoint = 295;
            for (int i = StartPoint; i <= 299; i++) if (MainActivity.averSpeedLogBuff[i]!= 10000) {
                averSpeed = averSpeed + MainActivity.averSpeedLogBuff[i];
                stevec = stevec + 1;
            }
            averSpeed = averSpeed / stevec;
            for (int i = StartPoint; i <= 299; i++) {
                if (MainActivity.peakSpeedLogBuff[i] != 10000 && MainActivity.peakSpeedLogBuff[i] > peakSpeed) peakSpeed = MainActivity.peakSpeedLogBuff[i];
            }
            stevec = 299;
            int averAngle = -1;
            for (int i = StartPoint; i <= 299; i++) if (MainActivity.dirLogBuff[i] != 10000) {
                averAngle = MainActivity.dirLogBuff[i];
                stevec = i + 1;
                break;
            }
            for (int i = ((int) stevec); i <= 299; i++)
                if (MainActivity.dirLogBuff[i] != 10000) averAngle = MainActivity.povpSmer(averAngle, MainActivity.dirLogBuff[i]);
            averAngle = (short) averAngle;
            if (averAngle > 359) averAngle = averAngle - 360;
            stevec = 0;
            averTemp = 0;
            for (int i = StartPoint; i <= 299; i++) if (MainActivity.tempLogBuff[i] != 10000) {
                averTemp = averTemp + MainActivity.tempLogBuff[i];
                stevec = stevec + 1;}
            averTemp = averTemp / stevec;



            if (averSpeed>=0) averSp_s =String.format("%.1f",averSpeed).replace(",", ".");
            else averSp_s="n/a";
            if (peakSpeed>=0) maxSp_s =String.format("%.1f",peakSpeed).replace(",", ".");
            else maxSp_s="n/a";
            if (!Double.isNaN(averTemp)) temp_s = String.format("%.1f",averTemp).replace(",", ".");
            else temp_s = "n/a";
            if (averAngle>=0) dir_s =String.valueOf(averAngle);
            else dir_s = "n/a";
            if (averSpeed==0) dir_s="nW";

        }
    }
}
