/*
 * Builds the theme table once, at class load, as an insertion-ordered map from six string keys to
 * ThemeVariants. Each entry pairs a dark and a light Palette, both given directly as constructor
 * arguments. Iteration follows the array order: teal, ocean, amber, rose, nocturne, pink.
 */
package app.widget;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;

/**
 * Widget colour themes by key, each with a dark and a light palette.
 */
public abstract class ThemeRegistry {
    /**
     * Raw LinkedHashMap with String keys and ThemeVariants values; looking up an unknown key
     * returns null.
     */
    public static final LinkedHashMap THEMES;

    static {
        // The first Palette argument is true for the dark palette and false for the light one. In
        // every theme, the dark palette's sixth argument appears again as the light palette's
        // fourth and ninth, so changing that value means editing all three places.
        final Pair teal = new Pair("teal", new ThemeVariants(
                new Palette(true, 2131165425, -1, -8460334,
                        2131165446, -16094376,
                        2131165439,
                        872415231, -1, -11930, -30086),   // dark
                new Palette(false, 2131165427, -15783644, -16094376,
                        2131165447, -1,
                        2131165440,
                        436890456, -16094376, -5084672, -4179669)     // light
        ));
        final Pair ocean = new Pair("ocean", new ThemeVariants(
                new Palette(true, 2131165434, -1, -8476953,
                        2131165446, -15181633,
                        2131165439,
                        872415231, -1, -11930, -30086),   // dark
                new Palette(false, 2131165430, -15787735, -15181633,
                        2131165450, -1,
                        2131165443,
                        437803199, -15181633, -5084672, -4179669)     // light
        ));
        // Every dark palette passes the same third, fifth, seventh, eighth and ninth arguments.
        // Amber is the only dark palette whose last two differ from the rest.
        final Pair amber = new Pair("amber", new ThemeVariants(
                new Palette(true, 2131165426, -1, -1593474,
                        2131165446, -4826356,
                        2131165439,
                        872415231, -1, -24469, -38037),   // dark
                new Palette(false, 2131165428, -14083313, -4826356,
                        2131165448, -1,
                        2131165441,
                        448158476, -4826356, -2349530, -8446691)     // light
        ));
        // Rose and amber are the only light palettes whose last two arguments differ from the
        // values shared by teal, ocean, nocturne and pink.
        final Pair rose = new Pair("rose", new ThemeVariants(
                new Palette(true, 2131165436, -1, -1605992,
                        2131165446, -4843970,
                        2131165439,
                        872415231, -1, -11930, -30086),   // dark
                new Palette(false, 2131165432, -14086378, -4843970,
                        2131165452, -1,
                        2131165445,
                        448140862, -4843970, -4959479, -11795175)     // light
        ));
        final Pair nocturne = new Pair("nocturne", new ThemeVariants(
                new Palette(true, 2131165433, -1, -7438617,
                        2131165446, -10794305,
                        2131165439,
                        872415231, -1, -11930, -30086),   // dark
                new Palette(false, 2131165429, -15528151, -10794305,
                        2131165449, -1,
                        2131165442,
                        442190527, -10794305, -5084672, -4179669)     // light
        ));
        final Pair pink = new Pair("pink", new ThemeVariants(
                new Palette(true, 2131165435, -1, -1605974,
                        2131165446, -3856792,
                        2131165439,
                        872415231, -1, -11930, -30086),   // dark
                new Palette(false, 2131165431, -14086374, -3856792,
                        2131165451, -1,
                        2131165444,
                        449128040, -3856792, -5084672, -4179669)     // light
        ));
        final Pair[] array = {teal, ocean, amber, rose, nocturne, pink};
        // mapCapacity(6) sizes the map so six entries fit without rehashing. toMap then puts the
        // pairs in array order, so a repeated key would replace the earlier entry.
        final LinkedHashMap linkedHashMap = new LinkedHashMap<>(MapsKt.mapCapacity(6));
        MapsKt.toMap(array, linkedHashMap);
        THEMES = linkedHashMap;
    }
}
