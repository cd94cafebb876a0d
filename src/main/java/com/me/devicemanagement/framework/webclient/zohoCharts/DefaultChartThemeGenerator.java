/*
 * Returns a fixed chart theme as fresh JSON on each call: the twelve palette colours in the order
 * listed, a Roboto-first font stack at 12px in dark grey, and a white canvas.
 */
package com.me.devicemanagement.framework.webclient.zohoCharts;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The dashboard charts' default theme: palette, fonts and chart background.
 */
public class DefaultChartThemeGenerator {

    /**
     * Twelve colours, kept in this order in the colors array.
     */
    private static final String[] PALETTE = {"#4E9DE0", "#F5A623", "#7ED321", "#D0021B", "#9013FE", "#50E3C2",
        "#B8E986", "#F8E71C", "#8B572A", "#417505", "#BD10E0", "#4A4A4A"};

    public JSONObject constructChartData() {
        JSONObject theme = new JSONObject();
        JSONArray colors = new JSONArray();
        for (String color : PALETTE) {
            colors.add(color);
        }
        theme.put("colors", colors);
        JSONObject font = new JSONObject();
        font.put("fontFamily", "Roboto, Arial, sans-serif");
        font.put("fontSize", "12px");
        font.put("color", "#333333");
        theme.put("font", font);
        JSONObject canvas = new JSONObject();
        canvas.put("background", "#ffffff");
        theme.put("canvas", canvas);
        return theme;
    }
}
