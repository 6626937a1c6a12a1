/*
 * Smooths a series with a three-point moving average, reading only the input so smoothed values
 * never feed later points; a point is copied unchanged when it or a neighbour it would use equals
 * 10000.
 */
package tw.com.meldaria.windsmart;

public class Smoothing {

    public static double[] zgladi(double[] podatki) {
        double[] zgladiPodtke = new double[podatki.length];
        for (int i = 0; i < podatki.length; i++) {
            // End points count themselves twice in place of the missing neighbour, e.g. [3, 6, 9]
            // gives [4, 6, 8]; the input needs at least two elements since i + 1 is read here.
            if (i == 0) {   //FIRST COEF.
                if (podatki[i] == 10000 || podatki[i + 1] == 10000)
                    zgladiPodtke[i] = podatki[i];
                else zgladiPodtke[i] = (podatki[i] + podatki[i] + podatki[i + 1]) / 3; //mean
            } else if (i == podatki.length - 1) { //LAST COEF.
                if (podatki[i] == 10000 || podatki[i - 1] == 10000)
                    zgladiPodtke[i] = podatki[i];
                else zgladiPodtke[i] = (podatki[i - 1] + podatki[i] + podatki[i]) / 3;
            } else { //OTHER COEFS.
                if (podatki[i] == 10000 || podatki[i - 1] == 10000 || podatki[i + 1] == 10000)
                    zgladiPodtke[i] = podatki[i];
                else zgladiPodtke[i] = (podatki[i-1] + podatki[i] + podatki[i + 1]) / 3;
            }
        }
        return zgladiPodtke;
    }
}
