package com.fensatec.missions;

import java.util.HashMap;
import java.util.Map;

public class FNMissions {
    /**
     * The fields common to every request to the SDK's services.
     */
    public static Map<String, String> createBaseParaMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        return map;
    }
}
