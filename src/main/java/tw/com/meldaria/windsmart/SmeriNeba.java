/*
 * Maps a wind angle in whole degrees to one of 16 compass point abbreviations through a chain of
 * range checks, each range starting where the previous one ends.
 */
package tw.com.meldaria.windsmart;

public final class SmeriNeba {
    public static String getSmer(int kot) {
        String vrniSmer;
            // North straddles 0, so it takes both the lowest and highest angles; as kot is an int,
            // a bound like 33.75 splits between 33 and 34.
            if ((kot>=0 && kot<12.25) || (kot>=348.75 && kot<360)) {
                vrniSmer="N";
            } else if ((kot>=12.25) && (kot<33.75)) {
                vrniSmer="NNE";
            } else if ((kot>=33.75) && (kot<56.25)) {
                vrniSmer="NE";
            } else if ((kot>=56.25) && (kot<78.75)) {
                vrniSmer="ENE";
            } else if ((kot>=78.75) && (kot<101.25)) {
                vrniSmer="E";
            } else if ((kot>=101.25) && (kot<123.75)) {
                vrniSmer="ESE";
            } else if ((kot>=123.75) && (kot<146.25)) {
                vrniSmer="SE";
            } else if ((kot>=146.25) && (kot<168.75)) {
                vrniSmer="SSE";
            } else if ((kot>=168.75) && (kot<191.25)) {
                vrniSmer="S";
            } else if ((kot>=191.25) && (kot<213.75)) {
                vrniSmer="SSW";
            } else if ((kot>=213.75) && (kot<236.25)) {
                vrniSmer="SW";
            } else if ((kot>=236.25) && (kot<258.75)) {
                vrniSmer="WSW";
            } else if ((kot>=258.75) && (kot<281.25)) {
                vrniSmer="W";
            } else if ((kot>=281.25) && (kot<303.75)) {
                vrniSmer="WNW";
            } else if ((kot>=303.75) && (kot<326.25)) {
                vrniSmer="NW";
            } else if ((kot>=326.25) && (kot<348.75)) {
                vrniSmer="NNW";
            } else {
                vrniSmer="N";
            }
        return vrniSmer;
        }
}
