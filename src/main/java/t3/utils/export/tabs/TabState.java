/*
 * Snapshot of one tab's unit map, unit number and open and selected flags, which toMap and fromMap
 * convert to and from a plain map under fixed keys.
 */
package t3.utils.export.tabs;

import java.util.HashMap;
import java.util.Map;

class TabState {

    Map unitMap;

    int unitNumber;

    boolean unitOpen, tabSelected;

    public TabState(Map unitMap, int unitNumber, boolean unitOpen, boolean tabSelected) {
        this.unitMap = unitMap;
        this.unitNumber = unitNumber;
        this.unitOpen = unitOpen;
        this.tabSelected = tabSelected;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("unitMap", unitMap);
        map.put("unitNumber", unitNumber);
        map.put("isUnitOpen", unitOpen);
        map.put("isTabSelected", tabSelected);
        return map;
    }

    public static TabState fromMap(Map map) {
        Map unitMap = (Map) map.get("unitMap");
        // The unboxing casts throw if a key is missing or holds another type, so fromMap expects a
        // map written by toMap.
        int unitNumber = (int) map.get("unitNumber");
        boolean unitOpen = (boolean) map.get("isUnitOpen");
        boolean tabSelected = (boolean) map.get("isTabSelected");

        return new TabState(unitMap, unitNumber, unitOpen, tabSelected);
    }
}
