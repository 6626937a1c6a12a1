/*
 * Holds app-wide wind and temperature state in the Application object: the latest speed, direction
 * and temperature text, a full-screen setting, graph offsets, and fixed-length histories behind
 * the graphs. Each history is a shift buffer: an add call moves every element one slot toward
 * index 0, drops the oldest at index 0, and writes the new value at the last index, so the newest
 * sample sits at the end. The value 10000 marks an empty slot; the reset methods fill histories
 * with it and the range-checked add methods accept it alongside real readings.
 */
package tw.com.meldaria.windsmart;

import android.app.Application;

public class Globalni extends Application {
    byte kateriFullScreen = 0;
    /**
     * Each direction graph offset starts at -1 until its setter stores another value.
     */
    int offsetSmerGraf10min = -1;
    int offsetSmerGraf1h = -1;
    int offsetSmerGraf12h = -1;

    float currHitrost;
    int currSmer;
    String currTemp = "";

    /**
     * History lengths are 300 for the 10-minute graphs, 360 for the 1-hour and 12-hour graphs and
     * 288 for the 24-hour temperatures; the add and reset loops hard-code these same sizes, so
     * resizing an array means changing them all.
     */
    float speed10minPeaks[] = new float[300];
    int direction10minAvgs[] = new int[300];

    float speed1hPeaks[] = new float[360];
    float speed1hAvgs[] = new float[360];
    int direction1hAvgs[] = new int[360];
    float speed12hPeaks[] = new float[360];
    float speed12hAvgs[] = new float[360];
    int direction12hAvgs[] = new int[360];
    float temperature24hAvgs[] = new float[288];
    float temperature24hMins[] = new float[288];
    float temperature24hMaxs[] = new float[288];
    /**
     * A second set of histories, filled by reset1 and the dodaj methods, with lengths of 60, 480
     * and 240.
     */
    float minutni_avg[] = new float[60];
    float minutni_max[] = new float[60];
    float temp3min[] = new float[480];
    float avg12[] = new float[240];
    float max12[] = new float[240];

    public void setKateriFullScreen(byte which) {
        kateriFullScreen = which;
    }

    public byte getKateriFullScreen() {
        return(kateriFullScreen);
    }

    public void setOffset10min(int offset) {
        offsetSmerGraf10min = offset;
    }

    public int getOffset10min() {
        return(offsetSmerGraf10min);
    }

    public void setOffset1h(int offset) {
        offsetSmerGraf1h = offset;
    }

    public int getOffset1h() {
        return(offsetSmerGraf1h);
    }

    public void setOffset12h(int offset) {
        offsetSmerGraf12h = offset;
    }

    public int getOffset12h() {
        return(offsetSmerGraf12h);
    }

    /**
     * Clears the speed histories, every direction history and the three 24-hour temperature
     * histories, setting each slot to the 10000 marker; reset_smer clears only the three direction
     * histories.
     */
    public void reset_hitrost() {
        // 10minutni graf
        for (int i=0; i<300; i++) {
            speed10minPeaks[i] = 10000;
            direction10minAvgs[i] = 10000;
        }
        // urni grafi 1 ura, 12 ur
        for (int i=0; i<360; i++) {
            speed1hPeaks[i] = 10000;
            speed1hAvgs[i] = 10000;
            direction1hAvgs[i] = 10000;

            speed12hPeaks[i] = 10000;
            speed12hAvgs[i] = 10000;
            direction12hAvgs[i] = 10000;
        }
        // dnevni graf
        for (int i=0; i<288; i++) {
            temperature24hAvgs[i] = 10000;
            temperature24hMins[i] = 10000;
            temperature24hMaxs[i] = 10000;
        }
    } // reset_hitrost

    public void reset_smer() {
        // 10minutni graf
        for (int i=0; i<300; i++) {
            direction10minAvgs[i] = 10000;
        }
        // urni grafi 1 ura, 12 ur
        for (int i=0; i<360; i++) {
            direction1hAvgs[i] = 10000;
            direction12hAvgs[i] = 10000;
        }
    } // reset_smer

    public void setCurrHitrost(float what) {
        currHitrost = what;
    }

    public void setCurrSmer(int what) {
        currSmer = what;
    }

    public void setCurrTemp(String what) {
        currTemp = what;
    }

    float getCurrHitrost() {
        return(currHitrost);
    }

    int getCurrSmer() {
        return(currSmer);
    }

    String getCurrTemp() {
        return(currTemp);
    }

    /**
     * && binds tighter than ||, so a value is kept if it lies from 0 to 65 or equals the 10000
     * marker; anything else, including NaN, leaves the array unchanged with no signal to the
     * caller. The other speed add methods follow the same pattern.
     */
    public void addSpeed10minPeak(float hitrost) {
        // circular rotator
        if ((hitrost >= 0) && (hitrost <= 65.0) || (hitrost == 10000)) {
            // Example: with the buffer ending in 3.0, 4.5 and an input of 7.2, each value moves
            // down one slot, the value at index 0 is lost, and the buffer now ends in 4.5, 7.2.
            // Each call copies 299 elements.
            for (int i = 0; i < 299; i++) {
                speed10minPeaks[i] = speed10minPeaks[i + 1];
            }
            speed10minPeaks[299] = hitrost;
        }
    }

    /**
     * Directions are kept as whole degrees from 0 to 359 or as the 10000 marker; 360 or a negative
     * value is dropped.
     */
    public void addDirection10minAvg(int smer) {
        // circular rotator
        if ((smer >= 0) && (smer <= 359) || (smer == 10000)) {
            for (int i = 0; i < 299; i++) {
                direction10minAvgs[i] = direction10minAvgs[i + 1];
            }
            direction10minAvgs[299] = smer;
        }

    }

    public void addSpeed1hPeak(float hitrost) {
        // circular rotator
        if ((hitrost >= 0) && (hitrost <= 65.0) || (hitrost == 10000)) {
            for (int i = 0; i < 359; i++) {
                speed1hPeaks[i] = speed1hPeaks[i + 1];
            }
            speed1hPeaks[359] = hitrost;
        }
    }

    public void addSpeed1hAvg(float hitrost) {
        // circular rotator
        if ((hitrost >= 0) && (hitrost <= 65.0)  || (hitrost == 10000)) {
            for (int i = 0; i < 359; i++) {
                speed1hAvgs[i] = speed1hAvgs[i + 1];
            }
            speed1hAvgs[359] = hitrost;
        }
    }

    public void addDirection1hAvg(int smer) {
        // circular rotator
        if ((smer >= 0) && (smer <= 359) || (smer == 10000)) {
            for (int i = 0; i < 359; i++) {
                direction1hAvgs[i] = direction1hAvgs[i + 1];
            }
            direction1hAvgs[359] = smer;
        }
    }

    public void addSpeed12hPeak(float hitrost) {
        // circular rotator
        if ((hitrost >= 0) && (hitrost <= 65.0) || (hitrost == 10000)) {
            for (int i = 0; i < 359; i++) {
                speed12hPeaks[i] = speed12hPeaks[i + 1];
            }
            speed12hPeaks[359] = hitrost;
        }
    }

    public void addSpeed12hAvg(float hitrost) {
        // circular rotator
        if ((hitrost >= 0) && (hitrost <= 65.0) || (hitrost == 10000)) {
            for (int i = 0; i < 359; i++) {
                speed12hAvgs[i] = speed12hAvgs[i + 1];
            }
            speed12hAvgs[359] = hitrost;
        }
    }

    public void addDirection12hAvg(int smer) {
        // circular rotator
        if ((smer >= 0) && (smer <= 359) || (smer == 10000)) {
            for (int i = 0; i < 359; i++) {
                direction12hAvgs[i] = direction12hAvgs[i + 1];
            }
            direction12hAvgs[359] = smer;
        }
    }

    /**
     * Temperatures are kept from -40 to 80 inclusive or as the 10000 marker; the min and max
     * histories use the same check.
     */
    public void addTemperature24hAvg(float temp) {
        // circular rotator
        if (  ((temp >= -40) && (temp <= 80)) || (temp == 10000)  ) {
            for (int i = 0; i < 287; i++) {
                temperature24hAvgs[i] = temperature24hAvgs[i + 1];
            }
            temperature24hAvgs[287] = temp;
        }
    }

    public void addTemperature24hMin(float temp) {
        // circular rotator
        if (  ((temp >= -40) && (temp <= 80)) || (temp == 10000)  ) {
            for (int i = 0; i < 287; i++) {
                temperature24hMins[i] = temperature24hMins[i + 1];
            }
            temperature24hMins[287] = temp;
        }
    }

    public void addTemperature24hMax(float temp) {
        // circular rotator
        if (  ((temp >= -40) && (temp <= 80)) || (temp == 10000)  ) {
            for (int i = 0; i < 287; i++) {
                temperature24hMaxs[i] = temperature24hMaxs[i + 1];
            }
            temperature24hMaxs[287] = temp;
        }
    }

    /**
     * The getters do no bounds check: i must lie from 0 to the matching array's length minus one,
     * or an ArrayIndexOutOfBoundsException is thrown; the highest index holds the newest value.
     */
    public float getSpeed10minPeak(int i) {
        return(speed10minPeaks[i]);
    }

    public int getDirection10minAvg(int i) {
        return(direction10minAvgs[i]);
    }

    public float getSpeed1hPeak(int i) {
        return(speed1hPeaks[i]);
    }

    public float getSpeed1hAvg(int i) {
        return(speed1hAvgs[i]);
    }

    public int getDirection1hAvg(int i) {
        return(direction1hAvgs[i]);
    }

    public float getSpeed12hPeak(int i) {
        return(speed12hPeaks[i]);
    }

    public float getSpeed12hAvg(int i) {
        return(speed12hAvgs[i]);
    }

    public int getDirection12hAvg(int i) {
        return(direction12hAvgs[i]);
    }

    public float getTemperature24hAvg(int i) {
        return(temperature24hAvgs[i]);
    }

    public float getTemperature24hMin(int i) {
        return(temperature24hMins[i]);
    }

    public float getTemperature24hMax(int i) {
        return(temperature24hMaxs[i]);
    }

    // vse vrednosti na 10000
    public void reset1() {
        // Fills only the second set of histories with the 10000 marker and leaves the arrays
        // cleared by reset_hitrost and reset_smer untouched.
        for (int i=0; i<60; i++) {
            minutni_avg[i] = 10000;
            minutni_max[i] = 10000;
        }
        for (int i=0; i<480; i++) {
            temp3min[i] = 10000;
        }
        for (int i=0; i<240; i++) {
            avg12[i] = 10000;
            max12[i] = 10000;
        }
    }

    /**
     * Unlike the add methods above, the four speed dodaj methods take any float without a range
     * check, so a negative value or NaN is stored as given.
     */
    public void dodajAVG(float speed) {
        for (int i=0; i<59; i++) {
            minutni_avg[i] = minutni_avg[i+1];
        }
        minutni_avg[59] = speed;
    }

    public void dodajAVG12(float speed) {
        for (int i=0; i<239; i++) {
            avg12[i] = avg12[i+1];
        }
        avg12[239] = speed;
    }

    public void dodajMAX(float speed) {
        for (int i=0; i<59; i++) {
            minutni_max[i] = minutni_max[i+1];
        }
        minutni_max[59] = speed;
    }

    public void dodajMAX12(float speed) {
        for (int i=0; i<239; i++) {
            max12[i] = max12[i+1];
        }
        max12[239] = speed;
    }

    /**
     * An out-of-range reading, or NaN, since every comparison with it fails, is replaced by a
     * repeat of the newest stored value. When that value is in range or 10000, the recursive call
     * takes the first branch and the recursion ends after one level.
     */
    public void dodajTEMP3(float temp) {
        // Example: with -55 as input and 12.5 stored at index 479, the else branch calls again
        // with 12.5, which passes the check and is shifted in, so 12.5 then appears twice at the
        // end.
        if (  ((temp >= -40) && (temp <= 80)) || (temp == 10000)  ) {
            for (int i = 0; i < 479; i++) {
                temp3min[i] = temp3min[i + 1];
            }
            temp3min[479] = temp;
        } else {
            // out-of-range reading: repeat the previous value
            dodajTEMP3(temp3min[479]);
        }
    }

    public float getAVG(int i) {
        return(minutni_avg[i]);
    }

    public float getAVG12(int i) {
        return(avg12[i]);
    }

    public float getMAX(int i) {
        return(minutni_max[i]);
    }

    public float getMAX12(int i) {
        return(max12[i]);
    }

    public float getTEMP3min(int i) {
        return(temp3min[i]);
    }
}
