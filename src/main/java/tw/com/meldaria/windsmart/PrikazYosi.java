/*
 * Picks a y-axis ceiling for a speed chart and writes matching labels into an AChartEngine
 * renderer. The speed is scaled by the unit code enota (0 and unknown codes leave it as is),
 * raised to the next step of that unit's fixed ladder, and the ceiling then sets both the label
 * spacing and the axis range.
 */
package tw.com.meldaria.windsmart;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class PrikazYosi {
    public static void PrikaziOs(byte enota, float speed, XYMultipleSeriesRenderer mRenderer) {
        // Each branch sets this in its first if/else, so it never stays 0; speeds above the top
        // step keep the top value, e.g. 70 with code 0 gives 64.
        int hitrostZgornjeMeje=0;
        switch (enota) {
            case 0:
                if (speed>4) hitrostZgornjeMeje=8; else hitrostZgornjeMeje=4;
                if (speed>8) hitrostZgornjeMeje=12;
                if (speed>12) hitrostZgornjeMeje=16;
                if (speed>16) hitrostZgornjeMeje=24;
                if (speed>24) hitrostZgornjeMeje=32;
                if (speed>32) hitrostZgornjeMeje=40;
                if (speed>40) hitrostZgornjeMeje=48;
                if (speed>48) hitrostZgornjeMeje=64;
                break;
            case 1:
                // Scaling happens before the comparisons, so the steps are in the converted unit:
                // speed 5 becomes 18, above 16, giving 32.
                speed*=3.6; //kph
                if (speed>16) hitrostZgornjeMeje=32; else hitrostZgornjeMeje=16;
                if (speed>32) hitrostZgornjeMeje=48;
                if (speed>48) hitrostZgornjeMeje=64;
                if (speed>64) hitrostZgornjeMeje=96;
                if (speed>96) hitrostZgornjeMeje=128;
                if (speed>128) hitrostZgornjeMeje=160;
                if (speed>160) hitrostZgornjeMeje=256;
                break;
            case 2:
                speed*=1.94; //kts
                if (speed>8) hitrostZgornjeMeje=16; else hitrostZgornjeMeje=8;
                if (speed>16) hitrostZgornjeMeje=24;
                if (speed>24) hitrostZgornjeMeje=32;
                if (speed>32) hitrostZgornjeMeje=48;
                if (speed>48) hitrostZgornjeMeje=64;
                if (speed>64) hitrostZgornjeMeje=80;
                if (speed>80) hitrostZgornjeMeje=96;
                if (speed>96) hitrostZgornjeMeje=128;
                break;
            case 3:
                speed*=2.24; //mph
                if (speed>8) hitrostZgornjeMeje=16; else hitrostZgornjeMeje=8;
                if (speed>16) hitrostZgornjeMeje=24;
                if (speed>24) hitrostZgornjeMeje=32;
                if (speed>32) hitrostZgornjeMeje=48;
                if (speed>48) hitrostZgornjeMeje=64;
                if (speed>64) hitrostZgornjeMeje=80;
                if (speed>80) hitrostZgornjeMeje=96;
                if (speed>96) hitrostZgornjeMeje=128;
                break;
            default:
                if (speed>4) hitrostZgornjeMeje=8; else hitrostZgornjeMeje=4;
                if (speed>8) hitrostZgornjeMeje=12;
                if (speed>12) hitrostZgornjeMeje=16;
                if (speed>16) hitrostZgornjeMeje=24;
                if (speed>24) hitrostZgornjeMeje=32;
                if (speed>32) hitrostZgornjeMeje=40;
                if (speed>40) hitrostZgornjeMeje=48;
                if (speed>48) hitrostZgornjeMeje=64;
                break;
        }
        // A quarter of the ceiling, at least 1 since every ceiling is at least 4; with the doubled
        // loop bound this gives nine labels, e.g. ceiling 8 walks i = 0, 2, ..., 16 and labels 0
        // to 8.
        int razmakYos = hitrostZgornjeMeje/4;
        // labels are placed at half steps, so walk twice the range and halve
        for (int i=0; i<=hitrostZgornjeMeje*2; i+=razmakYos) {
            // Whole values lose their trailing ".0" by cutting two characters, so 3.0 becomes "3"
            // while 1.5 stays "1.5".
            String tmp = i / 2.0 % 1 == 0 ? String.valueOf(i / 2.0).substring(0, String.valueOf(i / 2.0).length() - 2) : String.valueOf(i / 2.0);
            int stLim = tmp.length();

            // Padding depends on length so short labels take similar width; labels of five or more
            // characters stay unpadded.
            switch (stLim) {
                case 1:
                    tmp = "  " + tmp + "   ";
                    break;
                case 2:
                    tmp = " " + tmp + "  ";
                    break;
                case 3:
                    tmp = " " + tmp + " ";
                    break;
                case 4:
                    tmp = " " + tmp;
                    break;
            }

            mRenderer.addYTextLabel(i/2.0, tmp);
        }
        // The range 0 to the ceiling matches the first and last label.
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(hitrostZgornjeMeje);
    }
}
