/*
 * Callback receiving one String result; inside this package it hides java.lang.Runnable.
 */
package com.rensalia.blackwallpapers.model;

public interface Runnable {
    void run(String result);
}
