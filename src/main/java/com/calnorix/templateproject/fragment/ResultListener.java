/*
 * A single callback that carries a string result back to its requester.
 */
package com.calnorix.templateproject.fragment;

/**
 * Receives a result handed back to the screen that asked for it.
 */
public interface ResultListener {

    void onResult(String result);
}
