package ida.io.sda;

import ida.base.gui.basement.UMH;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.measurementObjects.ArchingBindInfo;
import ida.measurementObjects.MeasurementObjectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Verbindet zweigeteilte Wölbungen zu einer gesamten Wölbung.
 */
public class ArchingBinder {

    private static final Logger                              log                       = Logger.getLogger(ArchingBinder.class);

    private static final Trans                               MISSING_ARCHING_BINDER_X  = new Trans(
                                                                                               "MISSING_ARCHING_BINDER_X",
                                                                                               "Für die Verbindung der Wölbungslinien %s und %s bei Instrument %s fehlt der Verbindungspunkt %s");

    private static final Trans                               UNKNOWN_GRAPH_ID          = new Trans(
                                                                                               "UNKNOWN_GRAPH_ID",
                                                                                               "Unbekannte Wölbungslinien-ID %s entdeckt");

    private final Instrument instrument;

    public ArchingBinder(Instrument instrument) {
        this.instrument = instrument;
    }

    /**
     * Verbindet zweigeteilte Wölbungskurven des Instruments zu einer gesamten Wölbungskurve
     * 
     * @param archingBinderPoints die Verbindungspunkte nach ID
     * @return immer false
     */
    public boolean bindLists(TreeMap<String, ArchingBindPoint> archingBinderPoints) {
        // Changes are collected here and applied after the loop, because the graph map cannot be
        // modified while its values are being iterated.
        List<Graph> toRemove = new ArrayList<Graph>();
        List<Graph> toAdd = new ArrayList<Graph>();
        for (Graph g1 : instrument.getGraphs().values()) {
            // wir haben eventuell eine Wölbungsliste.
            MeasurementObjectDefinition mod = g1.getMeasurementObjectDefinition();
            if (mod == null) {
                // eventuell eine noch unbekannte id ...
                UMH.warn(UNKNOWN_GRAPH_ID.getTranslation(g1.getKey()));
                continue;
            }
            ArchingBindInfo abi = mod.getBindInfo();
            if (abi == null) {
                // Graphs without bind info are left unchanged.
                continue;
            }
            // die Zweite liste der Wölbungslinien suchen
            MeasurementObjectDefinition mod2 = abi.getArching2();
            Graph g2 = instrument.getMeasurementObject(mod2.getID());
            if (g2 == null) {
                continue;
            }
            // wir benötigen die id's der zwei verbindungs
            // punkte
            ArchingBindPoint lb1 = archingBinderPoints.get(abi.getArchingBindPoint1ID());
            ArchingBindPoint lb2 = archingBinderPoints.get(abi.getArchingBindPoint2ID());
            if (lb1 == null) {
                showMissingBinderError(abi, abi.getArchingBindPoint1ID());
                continue;
            }
            if (lb2 == null) {
                showMissingBinderError(abi, abi.getArchingBindPoint2ID());
                continue;
            }
            MeasurementObjectDefinition targetDef = abi.getTarget();
            // If binding fails, both halves stay in the instrument and no combined graph is added.
            Graph target = bindArchings(instrument, g1, g2, lb1, lb2, targetDef);
            if (target == null) {
                continue;
            }
            toAdd.add(target);
            toRemove.add(g1);
            toRemove.add(g2);
        }
        // Removals run before additions, so a combined graph whose key matches one of its halves
        // stays in the map.
        for (Graph r : toRemove) {
            instrument.getGraphs().remove(r.getKey());
        }
        for (Graph a : toAdd) {
            instrument.getGraphs().put(a.getKey(), a);
        }
        return false;
    }

    /**
     * Zeigt einen Wölbungs-Konfigurationsfehler an.
     * 
     * @param abi bind info
     * @param missing nicht gefundener bind punkt
     */
    private void showMissingBinderError(ArchingBindInfo abi, String missing) {
        log.error(MISSING_ARCHING_BINDER_X.getTranslationLog(abi.getArching1().getFullName(),
            abi.getArching2().getFullName(), instrument.getDisplayName(), missing));
        UMH.error(MISSING_ARCHING_BINDER_X.getTranslation(abi.getArching1().getFullName(),
            abi.getArching2().getFullName(), instrument.getDisplayName(), missing));
    }

    /**
     * Verbindet zwei Wölbungslisten zu einer neuen {@link Graph}.
     * 
     * @param instrument das Instrument
     * @param a1 erste Wölbung
     * @param a2 zweite Wölbung
     * @param bp1 Verbindungspunkt der unteren Wölbung
     * @param bp2 Verbindungspunkt der oberen Wölbung
     * @param targetDef Definition der Gesamtwölbung
     * @return die Gesamtwölbung oder null, wenn kein naher Verbindungspunkt gefunden wurde
     */
    public static Graph bindArchings(Instrument instrument, Graph a1, Graph a2,
            ArchingBindPoint bp1, ArchingBindPoint bp2, MeasurementObjectDefinition targetDef) {
        // tauschen der Wölbungen falls notwendig
        Graph firstGraph;
        Graph secondGraph;
        // The graph with the smaller middle becomes the lower part and keeps its coordinates; the
        // other graph is shifted.
        if (a1.getMiddle() < a2.getMiddle()) {
            firstGraph = a1;
            secondGraph = a2;
        } else {
            log.debug("Interchanges alongside curvatures in binding");
            firstGraph = a2;
            secondGraph = a1;
        }
        // Die Gesamtwölbung wird aus der 2. Wölbung
        // gebildet (y+diff, x+diff)
        TreeMap<Float, Float> untere = firstGraph.getMap();
        TreeMap<Float, Float> obere = secondGraph.getMap();
        // Der
        // Verbindungspunkt wird verwendet um den Versatz zwischen
        // den
        // Linien zu berechnen
        Float diffx;
        if (bp1 != null) {
            // bp1 is looked up in the lower graph and bp2 in the upper graph, whichever input
            // graph each one came from.
            diffx = bp1.getX() - bp2.getX();
        } else {
            diffx = firstGraph.getHighestX() - secondGraph.getLowestX();
        }
        // jetzt noch die y-Diff berechnen
        Float untenY = 0f;
        if (bp1 != null) {
            untenY = untere.get(bp1.getX());
            if (untenY == null) {
                // If there is no exact key, the nearest key within 3 is used. The cast holds
                // because a TreeMap key set is a SortedSet.
                Float nearest = findNearest((SortedSet<Float>) untere.keySet(), bp1.getX());
                if (nearest == null) {
                    log.debug("list binding failed for instrument " + instrument.getID());
                    return null;
                }
                untenY = untere.get(nearest);
            }
        }
        Float obenY = 0f;
        if (bp2 != null) {
            obenY = obere.get(bp2.getX());
            if (obenY == null) {
                Float nearest = findNearest((SortedSet<Float>) obere.keySet(), bp2.getX());
                if (nearest == null) {
                    log.debug("list binding failed for instrument " + instrument.getID());
                    return null;
                }
                obenY = obere.get(nearest);
            }
        }
        // Example: bp1.x=100 and bp2.x=5 give diffx=95. With untenY=2.0 and obenY=0.5, diffy=1.5,
        // so the upper point (5, 0.5) moves to (100, 2.0), the lower bind point.
        Float diffy = untenY - obenY;
        Graph target = new Graph(targetDef);
        Map<Float, Float> tMap = target.getMap();
        for (Float x : untere.keySet()) {
            tMap.put(x, untere.get(x));
        }
        // Shifted upper points are written last, so they overwrite lower points at the same x.
        for (Float x : obere.keySet()) {
            tMap.put(x + diffx, obere.get(x) + diffy);
        }
        target.getHighestX();
        return target;
    }

    /**
     * Sucht den nächstgelegenen Wert innerhalb eines Abstands von 3.
     */
    private static Float findNearest(SortedSet<Float> list, Float search) {
        Float diff = 3f;
        // The upper bound is exclusive. A key exactly 3 away would also fail the strict comparison
        // below.
        SortedSet<Float> part = list.subSet(search - diff, search + diff);
        Float nearest = null;
        for (Float x : part) {
            float actdiff = Math.abs(x - search);
            // With a strict comparison the first, lower key wins a tie. Example: keys 10 and 12
            // with search 11 give 10.
            if (actdiff < diff) {
                diff = actdiff;
                nearest = x;
            }
        }
        return nearest;
    }
}
