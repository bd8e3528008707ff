/*
 * Holds one test's outcome plus two optional ordered maps, extras and payloads, each entry an
 * Extra with a raw value, a string-resource title and a display text. The maps are created on
 * first putExtra or putPayload, and those methods return this so calls can be chained. The getters
 * and clear methods all accept the maps being null.
 */
package com.obdadex.nsystest.model;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Result implements Serializable {
    /**
     * Both constructors overwrite this default.
     */
    public eResult value = eResult.Missing;
    public LinkedHashMap<String, Extra> extras;
    public LinkedHashMap<String, Extra> payloads;

    public Result(eResult value) {
        this.value = value;
    }

    public Result(eResult value, LinkedHashMap<String, Extra> extras, LinkedHashMap<String, Extra> payloads) {
        this.value = value;
        this.extras = extras;
        this.payloads = payloads;
    }

    public void clearExtras() {
        if (extras != null) {
            extras.clear();
        }
    }

    public void clearPayloads() {
        if (payloads != null) {
            payloads.clear();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Result result = (Result) o;

        // Only value and extras are compared, and hashCode matches that, so two results that
        // differ only in payloads are equal.
        if (value != result.value) return false;
        return extras == null ? result.extras == null : extras.equals(result.extras);
    }

    public Extra getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    public LinkedHashMap<String, Extra> getExtras() {
        return extras;
    }

    public Extra getPayload(String key) {
        return payloads == null ? null : payloads.get(key);
    }

    public LinkedHashMap<String, Extra> getPayloads() {
        return payloads;
    }

    @Override
    public int hashCode() {
        int result = value.hashCode();
        result = 31 * result + (extras != null ? extras.hashCode() : 0);

        return result;
    }

    /**
     * Putting an existing name replaces its Extra, but LinkedHashMap keeps the entry in its
     * original position in the order.
     */
    public synchronized Result putExtra(@NonNull String name, String value, @StringRes int title, String valueStr) {
        if (extras == null) extras = new LinkedHashMap<>();
        extras.put(name, new Extra(value, title, valueStr));
        return this;
    }

    /**
     * Same lazy creation and replace-in-place behaviour as putExtra, but on the payloads map.
     */
    public synchronized Result putPayload(@NonNull String name, String value, @StringRes int title, String valueStr) {
        if (payloads == null) payloads = new LinkedHashMap<>();
        payloads.put(name, new Extra(value, title, valueStr));
        return this;
    }

    public static class Extra implements Serializable {
        public String value;
        @StringRes
        public int name;
        public String visual;

        public Extra(String value, int name, String visual) {
            this.value = value;
            this.name = name;
            // With no display text the raw value is shown, so Extra("80", t, null) has visual
            // "80".
            this.visual = visual == null ? value : visual;
        }
    }
}
